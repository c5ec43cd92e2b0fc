/*
 * Registers an account with a phone, password and verification code through UserHelper.register,
 * passing the push device id. On success the listener receives the returned TTKAccount itself. A
 * null account or onFail reports failure with a BaseEntity whose error text the caller can show.
 */
package com.lorvinex.ttkvod.user.model;

import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.tools.JPushHelper;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.user.userinterface.RegisterContract;

/**
 * Description: 注册Model
 */
public class RegisterModel extends VerifyCodeModelImpl implements RegisterContract.Model {

	@Override
	public void register(String phone, String password, String code, final ModelResponseListener listener) {
		// Unlike LoginModel, the device id is passed exactly as returned, with no substitution of
		// an empty string.
		UserHelper.register(phone, password, code, JPushHelper.getDevicesId(),
			new UserHelper.SimpleLoginListener() {
				@Override
				public void onRegister(TTKAccount userData) {
					if (userData != null) {
						if (listener != null) {
							listener.onResponse(true, userData);
						}
					} else {
						if (listener != null) {
							BaseEntity errEntity = new BaseEntity();
							errEntity.setErr_str("注册失败");
							listener.onResponse(false, errEntity);
						}
					}
				}


				@Override
				public void onFail(String msg) {
					if (listener != null) {
						BaseEntity errEntity = new BaseEntity();
						errEntity.setErr_str(msg);
						listener.onResponse(false, errEntity);
					}
				}
			});
	}

}

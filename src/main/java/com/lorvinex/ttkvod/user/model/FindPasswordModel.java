/*
 * Checks, for password recovery, whether a phone number is bound to an account by calling
 * UserHttpManager.isPhoneBind. A reply status below 1 reports false with the server's BaseEntity,
 * and 1 or more reports true with an empty string. A request error reports false with a new
 * BaseEntity holding the error text. A network disconnect reports nothing to the listener.
 */
package com.lorvinex.ttkvod.user.model;

import com.lorvinex.entity.BaseEntity;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.ttkvod.user.userinterface.FindPasswordContract;

/**
 * Description: 找回密码Model
 */
public class FindPasswordModel extends VerifyCodeModelImpl implements FindPasswordContract.Model {

	@Override
	public void checkPhoneBinded(String phone, final ModelResponseListener listener) {
		UserHttpManager.getInstance().isPhoneBind(phone,
			new OnHttpResponseListener() {
				@Override
				public void onSucces(Object data, boolean isCache) {
					BaseEntity result = (BaseEntity) data;
					if (result.getS() < 1) {
						// result肯定为false
						if (listener != null) {
							listener.onResponse(false, result);
						}
					} else {
						if (listener != null) {
							listener.onResponse(true, "");
						}
					}
				}

				@Override
				public void onNetDisconnect() {

				}

				@Override
				public void onError(String error) {
					if (listener != null) {
						BaseEntity result = new BaseEntity();
						result.setErr_str(error);
						listener.onResponse(false, result);
					}
				}
			});
	}

}

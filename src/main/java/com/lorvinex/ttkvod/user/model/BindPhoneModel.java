/*
 * Binds a phone number to the account by sending the phone and the verification code through
 * UserHttpManager, then turns the reply into one ModelResponseListener call. A reply status below
 * 1 reports failure with the server's BaseEntity, and 1 or more reports success with an empty
 * string. A request error reports failure with a new BaseEntity holding the error text. All other
 * behaviour comes from VerifyCodeModelImpl.
 */
package com.lorvinex.ttkvod.user.model;

import com.lorvinex.entity.BaseEntity;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.ttkvod.user.userinterface.BindPhoneContract;

public class BindPhoneModel extends VerifyCodeModelImpl implements BindPhoneContract.Model {

	@Override
	public void bindPhone(String phone, String code, final ModelResponseListener listener) {
		UserHttpManager.getInstance().bindPhone(phone, code, "",
			new OnHttpResponseListener() {
				@Override
				public void onSucces(Object data, boolean isCache) {
					BaseEntity result = (BaseEntity) data;
					// For example, a status of 0 reports failure, and the server entity is passed
					// on so the caller can show its error text.
					if (result.getS() < 1) {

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
						BaseEntity errEntity = new BaseEntity();
						errEntity.setErr_str(error);
						listener.onResponse(false, errEntity);
					}
				}

			});
	}

}

/*
 * Logs in with an account and password, or with a QQ or Sina Weibo token; all three go through
 * ttkLogin and UserHelper.login along with the push device id. The public methods differ only in
 * the login type number (0, 1 or 3) and in the argument order for the social logins. A non-null
 * account reports success with a message string. A null account or onFail reports failure with a
 * BaseEntity holding the error text.
 */
package com.lorvinex.ttkvod.user.model;

import android.text.TextUtils;

import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.tools.JPushHelper;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.user.userinterface.LoginContract;

/**
 * Description: 登陆Model
 */
public class LoginModel implements LoginContract.Model {

	@Override
	public void login(String account, String password, final ModelResponseListener listener) {
		ttkLogin(account, password, 0, listener);
	}

	@Override
	public void qqLogin(String openId, String accessToken, final ModelResponseListener listener) {
		// The token goes into the account slot and the open id into the password slot, the reverse
		// of this method's parameter order; sinaLogin does the same with type 3.
		ttkLogin(accessToken, openId, 1, listener);
	}

	@Override
	public void sinaLogin(String openId, String accessToken, final ModelResponseListener listener) {
		ttkLogin(accessToken, openId, 3, listener);
	}

	/**
	 *
	 * @param loginType  登录类型，0-通用账号；1-QQ登录；3-微博登录
	 */
	private void ttkLogin(String accountOrToken, String passwordOropenId, int loginType,
						  final ModelResponseListener listener) {
		String devicesNo = JPushHelper.getDevicesId();
		// An empty device id is sent as ""; the listener gets only the login result.
		if (TextUtils.isEmpty(devicesNo)) {
			devicesNo = "";
		}

		UserHelper.login(accountOrToken, passwordOropenId, loginType, devicesNo, new UserHelper.SimpleLoginListener() {
			@Override
			public void onLogin(TTKAccount ttkAccount) {
				// Success sends only a message string; the TTKAccount itself is not passed to the
				// listener.
				if (ttkAccount != null) {
					if (listener != null) {
						listener.onResponse(true, "登陆成功");
					}
				} else {
					BaseEntity baseEntity = new BaseEntity();
					baseEntity.setErr_str("登陆失败");
					listener.onResponse(false, baseEntity);
				}
			}

			@Override
			public void onFail(String msg) {
				if (listener != null) {
					BaseEntity baseEntity = new BaseEntity();
					baseEntity.setErr_str(msg);
					listener.onResponse(false, baseEntity);
				}
			}
		});
	}
}

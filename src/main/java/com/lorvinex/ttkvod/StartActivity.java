/*
 * Requests the server config at launch. Success, or failure with a config stored earlier, leads to
 * goNext, which logs in automatically, opens the screen named by the launching URI or else the
 * home tab, and finishes this screen.
 */
package com.lorvinex.ttkvod;

import android.content.Intent;
import android.net.Uri;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.ConfigManage;
import com.lorvinex.tools.InvokeTTKControler;
import com.lorvinex.tools.UserHelper;
import com.qpstv.app.R;

/**
 * 启动页：加载服务器配置，自动登录，再进入首页或外部调用的目标页面
 */
public class StartActivity extends BaseActivity {

	/**
	 * Set by the first goNext so any later callback returns without opening a second screen.
	 */
	private boolean isStarted = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_start;
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected void initView() {
		ConfigManage.getInstance().reuqestConfig(new AbstractHttpRepsonse() {

			@Override
			public void onSucces(Object response, boolean isCache) {
				goNext();
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				onConfigFailed();
			}

			@Override
			public void onNetDisconnect() {
				onConfigFailed();
			}
		});
	}

	/**
	 * A failed request still proceeds with the config saved earlier; without one the app cannot run.
	 */
	private void onConfigFailed() {
		if (TTKVodConfig.getDynamicConfig() != null) {
			goNext();
		} else {
			showMsg("获取配置失败，请检查网络后重试");
		}
	}

	private void goNext() {
		if (isStarted || isFinishing())
			return;
		isStarted = true;
		UserHelper.autoLogin();
		Uri uri = getIntent().getData();
		boolean invoked = false;
		// Only a URI carrying a "res" query parameter goes to InvokeTTKControler; if that throws,
		// the app falls back to the home tab.
		if (uri != null && uri.getQueryParameter("res") != null) {
			try {
				InvokeTTKControler.InvokeTTKVOD(this, uri, true);
				invoked = true;
			} catch (Exception e) {
				debugError(e);
			}
		}
		if (!invoked) {
			// MainActivity's selectMenu reads this id, so home is set before it starts.
			application.setMenuId(R.id.indexRadio);
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}

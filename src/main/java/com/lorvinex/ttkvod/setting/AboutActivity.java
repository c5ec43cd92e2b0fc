/*
 * Shows the version from TTKVodConfig and closes on the back button. It needs no setup, so
 * initialize is empty.
 */
package com.lorvinex.ttkvod.setting;

import android.view.View;
import android.widget.TextView;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.ttkvod.BaseActivity;
import com.qpstv.app.R;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView versionText = (TextView) findViewById(R.id.aboutVersionText);
		// String concatenation turns a null version into the text "null".
		versionText.setText("版本 " + TTKVodConfig.version);
	}
}

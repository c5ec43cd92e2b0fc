package com.lorvinex.ttkvod.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qpstv.app.R;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;

public class FeedBackActivity extends BaseActivity {

    EditText feedEdittText;
    Button btn_submit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void initView() {

        // If no user is logged in, the screen finishes at once and no views are looked up or
        // wired.
        if (!UserHelper.isLogin(this, true)) {
            finish();
        } else {
            feedEdittText = (EditText) findViewById(R.id.feedEdittText);
            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = feedEdittText.getText().toString().trim();
                    // The length check runs on trimmed text, so spaces at either end don't count
                    // toward the 10-character minimum.
                    if (content.length() < 10)
                        showMsg("最少输入10个字符");
                    else
                        requestEmit(content);
                }
            });
        }

    }

    public void requestEmit(String content) {

    }
}

package com.lorvinex.ttkvod.setting;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.push.PushMessage;
import com.lorvinex.sql.model.PushModel;
import com.lorvinex.ttkvod.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HelpActivity extends BaseActivity {

    WebView webView;
    TextView chatMsgCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initialize() {
        // Registration here pairs with unregister in onDestroy, so EventBus doesn't keep a
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        chatMsgCount = (TextView) findViewById(R.id.serverMsgNum);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        findViewById(R.id.reportBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTargetActivity(FeedbackActivity2.class);
            }
        });

        findViewById(R.id.serverBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTargetActivity(ServerInActivity.class);
                // The badge is hidden as soon as the chat screen is opened.
                chatMsgCount.setVisibility(View.GONE);
            }
        });
        webView.loadUrl("https://static.helpdesk.example/static/help.html");
        initMessageNum();
    }

    private void initMessageNum() {
        // The badge shows the unread count of the stored type-5 message. It is hidden when there
        // is none or the count is zero.
        PushMessage message = new PushModel(that, TTKVodConfig.getUserId()).get(PushMessage.PUSH_SERVER_CHAT);
        if (message != null && message.getUnreadNum() > 0) {
            chatMsgCount.setVisibility(View.VISIBLE);
            chatMsgCount.setText(String.valueOf(message.getUnreadNum()));
        } else {
            chatMsgCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is recounted from the stored message on every resume.
        initMessageNum();
    }

    @Subscribe
    public void onEvent(PushMessage message) {
        // This guards against an event arriving while chatMsgCount is still unassigned. A zero
        // count never hides the badge here; only initMessageNum hides it.
        if (message.getType() == PushMessage.PUSH_SERVER_CHAT && chatMsgCount != null && message.getUnreadNum() > 0) {
            chatMsgCount.setText(String.valueOf(message.getUnreadNum()));
            chatMsgCount.setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Shows the page named by the url extra in a WebView with its own title bar. Link clicks load
 * inside the same WebView rather than in an outside browser. Each title the page reports replaces
 * the text in mTitle.
 */
package com.lorvinex.ttkvod.info;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

public class MovieWebActivity extends BaseActivity {
    private String strUrl;
    private TextView mTitle;
    private WebView mWeb;
    private String strTitle;
    View actionBgLayout;
    private WebViewClient mWebViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl marks the navigation as handled by this WebView.
            view.loadUrl(url);
            return true;
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            mTitle.setText(title);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_movie_web;
    }

    @Override
    protected void initialize() {
        strUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {
        actionBgLayout=findViewById(R.id.actionBgLayout);
        mWeb = (WebView) findViewById(R.id.wv_movie_web);
        mTitle = (TextView) findViewById(R.id.tv_movie_web_title);

        mWeb.setWebChromeClient(mWebChromeClient);
        mWeb.setWebViewClient(mWebViewClient);
        // strUrl is read in initialize; getStringExtra gives null when the extra is absent.
        mWeb.loadUrl(strUrl);
    }


}

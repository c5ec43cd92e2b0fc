package com.lorvinex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView (WebActivity). Configuration is done by the activity.
 */
public class TtkWebView extends WebView {

    public TtkWebView(Context context) {
        super(context);
    }

    public TtkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TtkWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

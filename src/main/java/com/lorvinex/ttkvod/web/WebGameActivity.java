/*
 * Shows a web page in a WebView, opened with a signed query string built from the current user id.
 * initView sets up the views, the WebView clients and the two buttons, then calls refer once to
 * load the first page. The bottom menu's single entry calls refer again. A tapped link loads in
 * place only when the hit test result is null or the URL is one fixed address; any other link is
 * handed to goWeb. A progress bar follows the load and is hidden at 100.
 */
package com.lorvinex.ttkvod.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.LorviNexUrl;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.BottomMenu.ScreenMenu;
import com.lorvinex.view.BottomMenu.SelectAdapter;

import java.net.URLEncoder;
import java.util.TreeMap;

public class WebGameActivity extends BaseActivity {
	View goHomeBtn, referBtn;
	ProgressBar url_loading;
	WebView webView;
	LinearLayout tagLayout;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_tou_tiao;
	}

	@Override
	protected void initView() {
		referBtn=findViewById(R.id.referBtn);
		goHomeBtn = findViewById(R.id.goHomeBtn);
		tagLayout=(LinearLayout) findViewById(R.id.tagLayout);
		webView = (WebView) findViewById(R.id.webView);
		url_loading = (ProgressBar) findViewById(R.id.url_loading);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		// Every branch returns true, so the WebView never navigates by itself: each URL is either
		// loaded here explicitly or passed to goWeb.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebView.HitTestResult hit = view.getHitTestResult();
				if (hit == null || url.equals("http://open3535.game.4177.com/")) {
					view.loadUrl(url);
				} else {
					goWeb(url, true);
				}
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a progress of exactly 100 hides the bar; any lower value shows it and
				// updates its position.
				if (newProgress == 100) {
					url_loading.setVisibility(View.GONE);
				} else {
					url_loading.setVisibility(View.VISIBLE);
					url_loading.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		goHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		referBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new menu and adapter are built on every tap, so no menu state carries over
				// between opens.
				final ScreenMenu screenMenu=new ScreenMenu(that);
				final SelectAdapter adapter=new SelectAdapter(that, new String[]{"刷新"}, true);
				screenMenu.setAdapter(adapter);
				screenMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
						// Matches on the item's text rather than its position, so only the refresh
						// entry triggers a reload.
						if(adapter.getItem(position).equals("刷新")){
							refer();
						}
					}
				});
				screenMenu.create();
				screenMenu.show();
			}
		});
		
		refer();

	}

	/**
	 * The TreeMap keeps its keys sorted, so the signing string always lists the pairs in
	 * alphabetical key order: avatar, out_id, secret_key, username. For user id 42 and a separator
	 * D, the string is "avatar=http D out_id=42 D secret_key=... D username=42", with no spaces
	 * around D, and sign is its MD5.
	 */
	public void refer() {
		TreeMap<String,Object>treeMap=new TreeMap<>();
		treeMap.put("out_id", URLEncoder.encode(String.valueOf(TTKVodConfig.getUserId())));
		treeMap.put("username", URLEncoder.encode(String.valueOf(TTKVodConfig.getUserId())));
		treeMap.put("avatar", URLEncoder.encode("http"));
		// Logged before secret_key is added, so the logged map holds only the three encoded
		// fields.
		debugError("treeMap = "+treeMap);
		treeMap.put("secret_key", "YOUR_SECRET_KEY");

		String params="";
		String data="";
		for(String key:treeMap.keySet()){
			// Pairs are first joined with spaces, then trimmed and converted to the separator.
			// URLEncoder turns spaces into '+', so the encoded values add no extra separators.
			data+=key+"="+treeMap.get(key)+" ";
		}
		data=data.trim().replaceAll(" ", LorviNexUrl.DIVISION);
		treeMap.put("sign", RootFile.md5(data));
		
		// Builds the same pairs plus sign, leaving out secret_key. This string is only logged; the
		// URL below is assembled straight from the map.
		for(String key:treeMap.keySet()){
			if(!key.equals("secret_key")){
				params+=key+"="+treeMap.get(key)+" ";
			}
		}
		params=params.trim().replaceAll(" ", LorviNexUrl.DIVISION);
		
		debugError("params = "+params);
		
		// The request carries out_id, username, avatar and sign, but never secret_key.
		String url="http://passport.4177.com/channel/common/game/3535?out_id="
		+treeMap.get("out_id")+"&username="+treeMap.get("username")+"&avatar="+treeMap.get("avatar")+"&sign="+treeMap.get("sign");
		debugError("url = "+url);
		webView.loadUrl(url);
		// Tags the WebView with the user id that the loaded page was signed for.
		webView.setTag(TTKVodConfig.getUserId());
	}

	@Override
	protected void initialize() {

	}

}

/*
 * Shows one web page in a WebView, with the URL and the display flags read from the launching
 * Intent. onCreate checks and rewrites the URL, sets up the WebView settings, two JavaScript
 * bridges, link handling, dialogs and downloads, and then loads the page. bxmUrl adds sorted query
 * parameters to URLs on one tested domain, plus a sign when logged in, and the progress callback
 * clears storage and reloads that domain once. Login results come back through onActivityResult,
 * which reloads the page. The timer ring is driven by static state in WebTimeUitl: showTime and
 * touches start it, and onPause stops it.
 */
package com.lorvinex.ttkvod.web;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.LorviNexUrl;
import com.lorvinex.tools.ShareMenu;
import com.lorvinex.tools.TtkShare;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.RoundProgressBar;
import com.lorvinex.view.TtkWebView;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The string constants are the Intent extra keys that callers set and that onCreate reads; the int
 * constants are request codes checked in onActivityResult.
 */
public class WebActivity extends BaseActivity {
	/** 网页请求码 */
	public static final int REQUEST_WEB = 0x00000147;
	/** 是否是弹新界面 */
	public static final String IS_NEW_WEB = "isNewWeb";
	/** 是否显示关闭按钮 */
	public static final String IS_SHOW_CLOSE = "isShowClose";
	/** 是否显示时长 */
	public static final String IS_SHOW_TIME = "isShowTime";
	/** 是否是下载界面 */
	public static final String IS_THIS_DOWNLOAD = "isThisDownload";
	/** 是否显示菜单 */
	public static final String IS_SHOW_MENU = "isShowMenu";
	/** 跳转URL的传参 */
	public static final String EXTRA_URL = "url";
	/** 不显示actionbar */
	public static final String IS_SHOW_ACTION = "isShowAction";
	/** 是否在Url后面拼入Session key */
	public static final String IS_ADD_SESSION_KEY = "isAddSessionKey";
	/**是否是请求登录*/
	public static final int REQUEST_LOGIN = 1877;
	/**调用第三方服务登陆*/
	public static final int REQUEST_CALL_LOGIN = 0x00000756;
	/**
	 * Static, so it is shared by every instance: it counts how often each page title has been
	 * received, keyed by the title's MD5.
	 */
	public static Map<String, Integer> titleMap = new HashMap<String, Integer>();
	TtkWebView lorviNexWebView;
	TextView webTitle;
	View shareBtn, back;
	View actionLayout;
	String url;
	TextView actionClose;
	ProgressBar progressBar;
	boolean isNewWeb = false;
	boolean isShowClose = false;
	boolean isShowTime = false;
	boolean isThisDownload = false;
	boolean isAddSessionKey = false;
	/**
	 * Set after the one storage-clearing reload in onProgressChanged, so that finishing the
	 * reloaded page does not start another reload.
	 */
	boolean isClear = false;
	RoundProgressBar roundProgressBar;
	View timeLayout;
	View unLoginLayout;
	View redPackegImg;
	View redGoldImg;
	View closeBtn;
	View alertLayout;
	TextView goldNumText;
	/**
	 * Set by the bridge's onLoginClick and read in onActivityResult for request 1911; it stays
	 * empty until a page calls that bridge.
	 */
	String redirectUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra(EXTRA_URL);
		// Defaults to true when the extra is missing, but child pages opened in
		// shouldOverrideUrlLoading forward it with a default of false.
		isShowClose = intent.getBooleanExtra(IS_SHOW_CLOSE, true);
		isShowTime = intent.getBooleanExtra(IS_SHOW_TIME, false);
		isThisDownload = intent.getBooleanExtra(IS_THIS_DOWNLOAD, false);
		isAddSessionKey = intent.getBooleanExtra(IS_ADD_SESSION_KEY, false);
		actionLayout = findViewById(R.id.title_bar);
		lorviNexWebView = (TtkWebView) findViewById(R.id.lorviNexWebView);
		webTitle = (TextView) findViewById(R.id.webTitle);
		shareBtn = findViewById(R.id.webRefer);
		back = findViewById(R.id.back);
		progressBar = (ProgressBar) findViewById(R.id.url_loading);
		actionClose = (TextView) findViewById(R.id.actionClose);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		timeLayout = findViewById(R.id.timeLayout);
		unLoginLayout = findViewById(R.id.unLoginLayout);
		redPackegImg = findViewById(R.id.redPackegImg);
		redGoldImg = findViewById(R.id.redGoldImg);
		closeBtn = findViewById(R.id.closeBtn);
		alertLayout = findViewById(R.id.alertLayout);
		goldNumText = (TextView) findViewById(R.id.goldNumText);
		isNewWeb = intent.getBooleanExtra(IS_NEW_WEB, false);
		// Returns without loading anything; the activity stays open and shows the message. The
		// views are looked up above this check.
		if (url == null || url.equals("")) {
			showMsg("地址错误");
			return;
		}
		Uri uri = Uri.parse(url);
		// These two schemes go straight to an external app, and the activity finishes. If no app
		// handles them, it returns without finishing and without loading.
		if ("alipays".equals(uri.getScheme())
				|| "weixin".equals(uri.getScheme())) {
			try {
				Intent call = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(call);
				finish();
				return;
			} catch (ActivityNotFoundException anf) {
				return;
			}
		}
		if (url.substring(0, 1).equals("w") || url.substring(0, 1).equals("W")) {
			url = "http://" + url;
		}
		debugInfo("url == " + url);
		// Leaves the URL unchanged unless it contains the domain tested in bxmUrl.
		url = bxmUrl(url);
		debugInfo("url == " + url);

		if (isShowClose) {
			actionClose.setVisibility(View.VISIBLE);
		}
		lorviNexWebView.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		lorviNexWebView.getSettings().setJavaScriptEnabled(true);
		lorviNexWebView.getSettings().setDomStorageEnabled(true);
		// App cache limit of 8 × 1024 × 1024 = 8388608 bytes, stored in the app's cache directory
		// set just below.
		lorviNexWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		debugError("appCachePath = " + appCachePath);
		lorviNexWebView.getSettings().setAppCachePath(appCachePath);
		lorviNexWebView.getSettings().setAllowFileAccess(true);
		lorviNexWebView.getSettings().setAppCacheEnabled(true);
		lorviNexWebView.getSettings().setDatabaseEnabled(true);
		// Pages can call onLoginClick under this name; under "ttkvodCallBack" they can call
		// loginApp, which asks for a login with REQUEST_CALL_LOGIN.
		lorviNexWebView.addJavascriptInterface(new WebExternalInterface(this),
				"bianxianmao");
		lorviNexWebView.addJavascriptInterface(new TTKInterface(), "ttkvodCallBack");
		lorviNexWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				debugError("url = " + url);
				Uri uri = Uri.parse(url);
				// http, https and ftp links load in this view (return false), unless isNewWeb is
				// set. In that case each link opens a new WebActivity that inherits the flags, and
				// true stops this view from loading it.
				if (url.startsWith("http:") || url.startsWith("https:")
						|| url.startsWith("ftp")) {
					if (isNewWeb) {
						Intent intent = new Intent(WebActivity.this,
								WebActivity.class);
						intent.putExtra(WebActivity.EXTRA_URL, url);
						intent.putExtra(WebActivity.IS_NEW_WEB, true);
						intent.putExtra(WebActivity.IS_SHOW_MENU,
								getIntent().getBooleanExtra(IS_SHOW_MENU,
										false));
						intent.putExtra(WebActivity.IS_SHOW_ACTION, getIntent()
								.getBooleanExtra(IS_SHOW_ACTION, false));
						intent.putExtra(WebActivity.IS_SHOW_CLOSE, getIntent()
								.getBooleanExtra(IS_SHOW_CLOSE, false));
						intent.putExtra(WebActivity.IS_SHOW_TIME, getIntent()
								.getBooleanExtra(IS_SHOW_TIME, false));
						// The child's finish always sets RESULT_OK under REQUEST_WEB, and
						// onActivityResult here does nothing for that code.
						startActivityForResult(intent, REQUEST_WEB);
						return true;
					}
					return false;
				} else if ("alipays".equals(uri.getScheme())
						|| "weixin".equals(uri.getScheme())) {
					try {
						Intent i;
						i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					} catch (ActivityNotFoundException anf) {
					}
				} else {
					try {
						Intent f = new Intent();
						f.setAction(Intent.ACTION_VIEW);
						f.setData(uri);
						startActivity(f);
					} catch (Exception e) {
					}
				}
				// Every link that is not a web link is consumed: it goes to an external app, or is
				// dropped silently when no app handles it.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description,
						failingUrl);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		if (getIntent().getBooleanExtra(IS_SHOW_MENU, false)) {
			shareBtn.setVisibility(View.VISIBLE);
		}
		if (getIntent().getBooleanExtra(IS_SHOW_ACTION, false)) {
			actionLayout.setVisibility(View.GONE);
		}
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				TtkShare ttkShare = (TtkShare) getIntent().getSerializableExtra(
						"share");
				if (ttkShare != null) {
					ShareMenu shareMenu = new ShareMenu(that);
					shareMenu.setTtkShare(ttkShare);
					shareMenu.create();
					shareMenu.show();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lorviNexWebView.canGoBack()) {
					lorviNexWebView.goBack();
				} else {
					finish();
				}
			}

		});
		actionClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		lorviNexWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; below 100 it shows the current percentage.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					// On the first complete load of a page on the tested domain, clears storage
					// and reloads. A URL that already contains "appKey=" is kept as it is;
					// otherwise it is passed through bxmUrl first.
					if (!isClear) {
						if (view.getUrl().indexOf("bianxianmao.com") != -1) {
							deleteCache();
							String current = view.getUrl();
							lorviNexWebView.loadUrl(current.indexOf("appKey=") != -1 ? current : bxmUrl(current));
							isClear = true;
						}
					}
					// The close button shows only when isShowClose is set and the WebView has
					// history to go back through.
					if (isShowClose) {
						if (lorviNexWebView.canGoBack()) {
							actionClose.setVisibility(View.VISIBLE);
						} else {
							actionClose.setVisibility(View.GONE);
						}
					} else {
						actionClose.setVisibility(View.GONE);
					}
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				webTitle.setText(title);
				// A title seen for the first time is stored as 0 and then raised to 1; each later
				// arrival adds 1.
				String key = RootFile.md5(title);
				if (titleMap.get(key) == null) {
					titleMap.put(key, 0);
				}
				titleMap.put(key, titleMap.get(key) + 1);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				try {
					super.onConsoleMessage(consoleMessage);
					debugError("onConsoleMessage = " +
							consoleMessage.message() + " -> " +
							consoleMessage.messageLevel());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning true marks the console message as handled by this client.
				return true;
			}

			// The page's script waits until the OK button confirms the result, and the dialog
			// cannot be cancelled, so the dialog never closes without confirming.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(that);
				b.setTitle("Alert");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				b.setCancelable(false);
				b.create().show();

				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {

				// OK confirms the result and Cancel cancels it, which gives the page's confirm()
				// its true or false answer.
				AlertDialog.Builder b = new AlertDialog.Builder(that);
				b.setTitle("Confirm");
				b.setMessage(message);

				b.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						result.confirm();
					}
				});
				b.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						result.cancel();
					}
				});
				b.create().show();

				return true;
			}
		});
		// Every download URL is handed to an external viewer; if no app can open it, the download
		// is ignored.
		lorviNexWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(it);
				} catch (ActivityNotFoundException anf) {
				}

			}
		});
		// Loaded only after the clients and listeners are set, so the first navigation already
		// passes through them.
		lorviNexWebView.loadUrl(url);
		// While logged in, each touch starts the timer if it is not running and registers a tick.
		// Returning false lets the WebView still handle the touch.
		lorviNexWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!WebTimeUitl.isUnLogin) {
					if (!WebTimeUitl.isRunner()) {
						WebTimeUitl.star();
					}
					WebTimeUitl.actionTick();
				}
				return false;
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertLayout.setVisibility(View.GONE);
			}
		});
		showTime();
	}

	/**
	 * With true, swaps the red packet image out and the gold image in, then after 1500 ms calls
	 * itself with false to swap them back.
	 */
	private void anim(final boolean isShow) {
		if (isShow) {
			redPackegImg.setVisibility(View.GONE);
			redPackegImg.startAnimation(AnimationUtils.loadAnimation(that,
					R.anim.bottom_out));
			redGoldImg.setVisibility(View.VISIBLE);
			redGoldImg.startAnimation(AnimationUtils.loadAnimation(that,
					R.anim.top_in));
			postDelayed(new Runnable() {

				@Override
				public void run() {
					anim(false);
				}
			}, 1500);
		} else {
			redPackegImg.setVisibility(View.VISIBLE);
			redPackegImg.startAnimation(AnimationUtils.loadAnimation(that,
					R.anim.top_in));
			redGoldImg.setVisibility(View.GONE);
			redGoldImg.startAnimation(AnimationUtils.loadAnimation(that,
					R.anim.bottom_out));
		}
	}

	/**
	 * Hides the timer unless isShowTime is set. Logged out, it shows a full, still ring and the
	 * login prompt. Logged in, it binds the ring to WebTimeUitl and starts the timer.
	 */
	private void showTime() {
		if (!isShowTime) {
			timeLayout.setVisibility(View.GONE);
		} else {
			if (UserHelper.isLogin(that, false)) {
				unLoginLayout.setVisibility(View.GONE);
				WebTimeUitl.isUnLogin = false;
			} else {
				WebTimeUitl.isUnLogin = true;
			}
			if (WebTimeUitl.isUnLogin) {
				timeLayout.setVisibility(View.VISIBLE);
				unLoginLayout.setVisibility(View.VISIBLE);
				// A maximum of 62 with a progress of 62 draws a full ring that does not move while
				// logged out.
				roundProgressBar.setMax(62);
				roundProgressBar.setProgress(62);
			} else {
				timeLayout.setVisibility(View.VISIBLE);
				roundProgressBar.setMax(62);
				WebTimeUitl
						.setOnTimeListener(new WebTimeUitl.OnTimeListener() {

							@Override
							public void onTime(int time) {
								roundProgressBar.setProgress(time);
							}

							@Override
							public void onEnd() {
								if (!UserHelper.isLogin(that, false)) {
									unLoginLayout.setVisibility(View.VISIBLE);
									WebTimeUitl.isUnLogin = true;
									WebTimeUitl.destory();
								} else {
									WebTimeUitl.destory();
								}
							}
						});
				WebTimeUitl.star();
				WebTimeUitl.actionTick();
			}
		}
	}

	/**
	 * On API 19 and higher the script is evaluated and its result ignored. On older versions the
	 * string is loaded as a URL, so callers must pass the "javascript:" prefix, as deleteCache
	 * does.
	 */
	public void loadJs(String js) {
		if (Build.VERSION.SDK_INT >= 19) {
			lorviNexWebView.evaluateJavascript(js, new ValueCallback<String>() {

				@Override
				public void onReceiveValue(String s) {

				}
			});
		} else {
			lorviNexWebView.loadUrl(js);
		}
	}

	/**
	 * Appends a query with a fixed set of app parameters to any URL containing the tested domain
	 * and returns other URLs unchanged. When logged in, it also adds user fields and a sign.
	 */
	public String bxmUrl(String url) {
		if (url.indexOf("bianxianmao.com") != -1) {
			debugError("bxmUrl = " + url);
			// A TreeMap iterates keys in sorted order: appEntrance, appKey, appSecret, appType,
			// appUid, face, nickName, redirectLoginUrl, sex, timestamp. That order sets both the
			// query order and the string that gets signed.
			TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("appKey", "YOUR_APP_KEY");
			treeMap.put("appType", "app");
			treeMap.put("appEntrance", 1);
			treeMap.put("redirectLoginUrl",
					"bianxianmaoAppLogin");
			// The query starts with "?" and the first pair has no separator before it; later pairs
			// are joined with LorviNexUrl.DIVISION.
			String params = "?";
			String valueMd5 = "";
			boolean isFirst = true;
			if (UserHelper.isLogin(that, false)) {
				treeMap.put("appUid", com.lorvinex.comfig.TTKVodConfig
						.getUserId());
				treeMap.put("timestamp", System.currentTimeMillis());
				treeMap.put("appSecret",
						"YOUR_APP_SECRET");
				treeMap.put("nickName", com.lorvinex.comfig.TTKVodConfig
						.getLoginAccount().getNickname());
				treeMap.put("face", com.lorvinex.comfig.TTKVodConfig
						.getLoginAccount().getAvatar());
				treeMap.put("sex", 0);
				treeMap.put("nickName", com.lorvinex.comfig.TTKVodConfig
						.getLoginAccount().getNickname());
				// appSecret is kept out of the query but its value goes into the signed string.
				// redirectLoginUrl goes into the query but not into the signed string.
				Iterator<String> iterator = treeMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (!key.equals("appSecret")) {
						try {
							params += (isFirst ? "" : LorviNexUrl.DIVISION)
									+ key
									+ "="
									+ URLEncoder.encode(String.valueOf(treeMap
											.get(key)));
							isFirst = false;
						} catch (Exception e) {
						}
					}
					debugError(key + " = " + (key.equals("appSecret") ? "***" : treeMap.get(key)));
					if (!key.equals("redirectLoginUrl")) {
						valueMd5 += treeMap.get(key);
					}
				}
				// The sign is the MD5 of all the collected values joined in sorted key order with
				// no separator.
				params += LorviNexUrl.DIVISION + "sign="
						+ RootFile.md5(valueMd5);
				debugError("params = " + params);
			}else{
				// Logged out, only appEntrance, appKey, appType and redirectLoginUrl are set, and
				// the query ends without a sign.
				Iterator<String> iterator = treeMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (!key.equals("appSecret")) {
						try {
							params += (isFirst ? "" : LorviNexUrl.DIVISION)
									+ key
									+ "="
									+ URLEncoder.encode(String.valueOf(treeMap
											.get(key)));
							isFirst = false;
						} catch (Exception e) {
						}
					}
					if (!key.equals("redirectLoginUrl")) {
						valueMd5 += treeMap.get(key);
					}
				}
			}
			// The query is added to the end of the URL as it stands.
			url += params;
		}
		return url;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (lorviNexWebView != null) {
			lorviNexWebView.onResume();
		}
		// Runs showTime again after returning, for example from a login screen, so the login
		// prompt and the timer match the current login state and the timer stopped in onPause
		// restarts.
		showTime();
	}

	@Override
	protected void onDestroy() {
		// The WebView is taken out of its parent before destroy so that nothing in the view tree
		// still refers to it.
		if (lorviNexWebView != null) {
			ViewGroup parent = (ViewGroup) lorviNexWebView.getParent();
			if (parent != null) {
				parent.removeView(lorviNexWebView);
			}
			lorviNexWebView.removeAllViews();
			lorviNexWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Clears the page's localStorage through script, deletes each entry of the app cache directory
	 * and then the directory, and drops the two WebView databases. It does nothing when there is
	 * no WebView.
	 */
	private void deleteCache() {
		if (lorviNexWebView != null) {
			loadJs("javascript:localStorage.clear();");
			File file = getApplicationContext().getCacheDir();
			if (file != null && file.exists() && file.isDirectory()) {
				for (File item : file.listFiles()) {
					RootFile.deleteFolderFile(item.getPath(), true);
				}
				file.delete();
			}
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (lorviNexWebView != null) {
			lorviNexWebView.onPause();
		}
		// Stops the shared timer so it does not count while the page is hidden; onResume starts it
		// again through showTime.
		WebTimeUitl.destory();
	}

	@Override
	public void onBackPressed() {
		if (lorviNexWebView.canGoBack()) {
			lorviNexWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initialize() {

	}

	@Override
	public void finish() {
		// The caller always gets RESULT_OK, also when the back button closes the page through
		// super.onBackPressed.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1911 is the code onLoginClick passes. After a successful login, redirectUrl is signed
		// again with the user's fields, storage is cleared, and the page is loaded.
		if (requestCode == 1911 && resultCode == RESULT_OK) {
			String url = bxmUrl(redirectUrl);
			debugError("登陆后 url = " + url);
			deleteCache();
			lorviNexWebView.loadUrl(url);
		} else if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK){
			unLoginLayout.setVisibility(View.GONE);
			WebTimeUitl.isUnLogin = false;
		}else if(requestCode == REQUEST_CALL_LOGIN && resultCode == RESULT_OK && isAddSessionKey){
			try {
				url = url.replace("abcd", URLEncoder.encode(TTKVodConfig.getSessionKey(), "utf-8"));
				debugError("url = "+url);
				lorviNexWebView.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bridge objects added with addJavascriptInterface are called on a WebView background thread,
	 * not the main thread.
	 */
	class WebExternalInterface {
		private BaseActivity mContext;

		public WebExternalInterface(BaseActivity context) {
			this.mContext = context;
		}

		@JavascriptInterface
		public void onLoginClick(String redirectUrl) {
			debugError("redirectUrl = " + redirectUrl);
			if (redirectUrl == null) {
				return;
			}
			Uri target = Uri.parse(redirectUrl);
			String scheme = target.getScheme();
			String host = target.getHost();
			if (!("http".equals(scheme) || "https".equals(scheme))
					|| host == null
					|| !(host.equals("bianxianmao.com") || host.endsWith(".bianxianmao.com"))) {
				return;
			}
			WebActivity.this.redirectUrl = redirectUrl;
			// Passes 1911, the code onActivityResult handles by reloading redirectUrl; the
			// returned value is not used here.
			if (UserHelper.isLogin(mContext, true, 1911)) {
			}
		}
	}
	
	/**
	 * loginApp passes REQUEST_CALL_LOGIN, the code onActivityResult handles by inserting the
	 * session key; the returned value is not used.
	 */
	class TTKInterface{
		@JavascriptInterface
		public void loginApp(){
			 if (UserHelper.isLogin(that, true, REQUEST_CALL_LOGIN)) {

				}
		}
	}

}

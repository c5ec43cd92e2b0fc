/*
 * Handles app-wide requests: loading the dynamic config, hot search terms, version checks, push
 * timestamps and raw fetches for page parsing. The Volley requests go through helpers inherited
 * from XyHttpManage, with wrappers that parse the response string into an entity before calling
 * the caller's listener. Two parse fetchers skip that path: one runs Apache AndroidHttpClient on a
 * new thread, the other uses an OkHttp client derived from the shared one. Both report through
 * onSucces with a ParseRespone whose networkError flag, not the choice of callback, signals
 * failure. reuqestConfig installs the global DynamicConfig that CommentManage reads, so it has to
 * finish before that manager is first used.
 */
package com.lorvinex.http;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.download.OkHttpClientManager;
import com.lorvinex.entity.AdPush;
import com.lorvinex.entity.DynamicConfig;
import com.lorvinex.entity.HotMovie;
import com.lorvinex.file.RootFile;
import com.lorvinex.tools.UpdateJosnUtil;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.info.ParseWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManage extends XyHttpManage {
	private static ConfigManage mConfigManage;
	
	/**
	 * Lazily created singleton bound to the application held by the base class.
	 */
	public static ConfigManage getInstance(){
		if(mConfigManage==null)
			mConfigManage=new ConfigManage(mApplication);
		return mConfigManage;
	}

	public ConfigManage(TTKApplication mApplication) {
		super(mApplication);
	}
	
	public void reuqestConfig(final AbstractHttpRepsonse listener){
		LorviNexStringRequest configRequest=getStringRequest(TTKVodConfig.getConfigUrl(),new OnHttpResponseListener() {
			
			@Override
			public void onSucces(Object obj, boolean isCache) {
				// On success the parsed config is installed globally and the raw JSON is stored
				// under the config key, both before the listener is told; a parse failure is only
				// printed and the listener hears nothing.
				try {
				DynamicConfig dynamicConfig=TTKVodConfig.pareData(TTKVodConfig.getConfigUrl(),(String)obj, DynamicConfig.class);
				TTKVodConfig.setDynamicConfig(dynamicConfig);
				TTKVodConfig.setStringByKey(TTKVodConfig.getConfigKey(), (String)obj);
				System.out.println(dynamicConfig.toString());
				if(listener!=null)
				listener.onSucces(dynamicConfig, isCache);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onNetDisconnect() {
				if(listener!=null)
				listener.onNetDisconnect();
			}
			
			@Override
			public void onError(String msg) {
				if(listener!=null)
				listener.onError(msg);
			}
		});
		
		requestHttp(configRequest, listener);
	}
	
	/**
	 * Fetches hot search terms through the cached request, with the URL as the cache argument; a
	 * parse failure reports onError.
	 */
	public void getHot(final OnHttpResponseListener listener) {
		final String url = TTKVodConfig.getSearchHotUrl();
		OnHttpResponseListener hotListener = new OnHttpResponseListener() {

			@Override
			public void onSucces(Object obj, boolean isCache) {
				try {
					HotMovie hotMovie = TTKVodConfig.pareData(url,
							String.valueOf(obj), HotMovie.class);
					if(listener!=null)
					listener.onSucces(hotMovie, isCache);
				} catch (Exception e) {
					listener.onError("parse HotMovie error");
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg) {
				listener.onError(msg);
			}

			@Override
			public void onNetDisconnect() {
				listener.onNetDisconnect();
			}
		};
		LorviNexStringRequest request = getStringRequest(url, hotListener);
		requestCacheHttp(request, hotListener, url);
	}
	
	public void requestXyVersion(int isMust,final OnVersionListener listener){
		// Version info comes from a URL kept in a string resource; only a successful JSON parse
		// calls the listener, while errors, disconnects and JSON failures produce no callback.
		LorviNexStringRequest versionRequest=getStringRequest(mApplication.getString(com.qpstv.app.R.string.version_url), new OnHttpResponseListener() {
			
			@Override
			public void onSucces(Object obj, boolean isCache) {
				try {
					listener.onSuccess(UpdateJosnUtil.getUpdateData((String)obj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onNetDisconnect() {
				
			}
			
			@Override
			public void onError(String msg) {
				
			}
		});
		requestHttp(versionRequest, null);
	}
	
	/**
	 * Hands back the raw response string unparsed, always flagged as not cached.
	 */
	public void requestParse(String url,final OnHttpResponseListener listener){
		LorviNexStringRequest versionRequest=getStringRequest(url, new OnHttpResponseListener() {
			
			@Override
			public void onSucces(Object obj, boolean isCache) {
				try {
					listener.onSucces(obj, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onNetDisconnect() {
				listener.onNetDisconnect();
			}
			
			@Override
			public void onError(String msg) {
				listener.onError(msg);
			}
		});
		// Volley DefaultRetryPolicy with a 180000 ms timeout, 1 retry and multiplier 1, so the
		// retry waits 180000 + 180000 × 1 = 360000 ms.
		versionRequest.setRetryPolicy(new DefaultRetryPolicy(180000, 1, 1f));
		requestHttp(versionRequest, null);
	}
	
	public void requestAd(final OnHttpResponseListener listener){
		// Asks the user base for the last push time and parses the reply into AdPush.
		final String url=LorviNexUrl.getActionUrl(LorviNexUrl.USER_URLS,"?c=other&a=getLastPushTime");
		OnHttpResponseListener adListener=new OnHttpResponseListener() {
			
			@Override
			public void onSucces(Object obj, boolean isCache) {
				try {
					AdPush adPush=TTKVodConfig.pareData(url,String.valueOf(obj), AdPush.class);
					if(listener!=null)
					listener.onSucces(adPush, isCache);
				} catch (Exception e) {
					if(listener!=null)
					listener.onError("parse homeIndex error");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String msg) {
				if(listener!=null)
					listener.onError(msg);
			}

			@Override
			public void onNetDisconnect() {
				if(listener!=null)
				listener.onNetDisconnect();
			}
			
		};
		LorviNexStringRequest request=getStringRequest(url, adListener);
		requestHttp(request, listener);
	}
	
	public static String convertStreamToString(InputStream is) throws IOException {
	    /*
	     * To convert the InputStream to String we use the BufferedReader.readLine()
	     * method. We iterate until the BufferedReader return null which means
	     * there's no more data to read. Each line will appended to a StringBuilder
	     * and returned as String.
	     */
		String str = "";
		// If reading throws, the stream is still closed, the outer catch prints the error and an
		// empty string is returned rather than partial text; a null stream also yields an empty
		// string.
		try {
			if(is != null) {
				StringBuilder sb = new StringBuilder();
				String line;
				
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
					while ((line = reader.readLine()) != null) {
						// Lines are decoded as UTF-8 and each one, including the last, gets a
						// trailing newline, so a\r\nb comes back as a\nb\n.
						sb.append(line).append("\n");
					}
				} finally {
					is.close();
}
				
				str = sb.toString();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	    return str;
	}
	
	/**
	 * Performs one raw HTTP request on a new thread and reports the status, body and headers as
	 * URL-encoded strings inside a ParseRespone; the callback runs on that worker thread.
	 */
	public void requestParseHttp(final String mUrl, final String mHeaders, final String mPostData, final int mTimeOut,final OnHttpResponseListener listener){  
		new Thread(new Runnable() {
		public void run() {
	        // Starts as failure and stays so unless a 200, 301 or 302 arrives; httpRespone stays 0
	        // if execute throws.
	        boolean error = true;
			String body = "";
			int httpRespone = 0;
            String result ="";
            Map<String, String> resHeadsMap = new HashMap<String, String>();
  		    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
            HttpUriRequest request = null;
	        try {				
				// Empty post data selects GET; otherwise a POST with a UTF-8 form body built from
				// the pairs parsed by ParseWebView.toHashMap. If building the form throws, the
				// POST goes out with no body.
				if (TextUtils.isEmpty(mPostData)) {
			   	    request = new HttpGet(mUrl);
				 } else {
					request = new HttpPost(mUrl);
					try {
						Map<String, String> postData = ParseWebView.toHashMap(mPostData);
						Set<String> postSet = postData.keySet();
						Object[] postArray = postSet.toArray();														
						List<NameValuePair> params = new ArrayList<NameValuePair>();	
						 for(Object j : postArray) { //POST
						 params.add(new BasicNameValuePair("" + j, postData.get(j)));
						 }									
						((HttpPost) request).setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
					} catch (Exception e) {	
						e.printStackTrace();	    
			    	}
				}	
					
	        	// Headers are parsed from a string in the same way as the post data, and each pair
	        	// is added to the request.
	        	Map<String, String> headData = ParseWebView.toHashMap(mHeaders);
				Set<String> headSet = headData.keySet();
				Object[] headerArray = headSet.toArray();																		
				for(Object j : headerArray) {
					request.addHeader("" + j, headData.get(j));
				}
				// no redirects; connect and read timeouts in seconds
				HttpParams clientParams = httpClient.getParams();
				clientParams.setParameter("http.protocol.handle-redirects", false);
				clientParams.setParameter("http.connection.timeout", mTimeOut * 1000);
				clientParams.setParameter("http.socket.timeout", mTimeOut * 1000);
				HttpResponse httpRespon = httpClient.execute(request);
				httpRespone = httpRespon.getStatusLine().getStatusCode();
				// Redirect codes count as success because redirects are not followed, so the 301
				// or 302 response itself, with its Location header, goes back to the caller.
				if(httpRespone == HttpStatus.SC_OK || httpRespone == HttpStatus.SC_MOVED_PERMANENTLY || httpRespone == HttpStatus.SC_MOVED_TEMPORARILY) {
					error = false;
                    						
					Header contentEncoding = httpRespon.getFirstHeader("Content-Encoding");
                    // Only a Content-Encoding of exactly gzip is unzipped here; any other value is
                    // read as text by EntityUtils.
                    if (contentEncoding != null && "gzip".equals(contentEncoding.getValue())) {
					InputStream inputStream = httpRespon.getEntity().getContent();
		    		GZIPInputStream in = new GZIPInputStream(inputStream);
					body = convertStreamToString(in); 
		    		} else {
			            body = EntityUtils.toString(httpRespon.getEntity());
			    	}
				    result = body;
				}
	 			else {
					error = true;
					body = "";
               }
	
				// Headers are collected for any status; a repeated header name keeps only its last
				// value, and each value is escaped with escapeJavaScript.
				for(int i=0;i<httpRespon.getAllHeaders().length;i++){
						String mHeadValue =httpRespon.getAllHeaders()[i].getValue();
						resHeadsMap.put(httpRespon.getAllHeaders()[i].getName(), StringEscapeUtils.escapeJavaScript(mHeadValue));
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		    
		    
		    // Runs after failed requests too, so a thrown execute is reported through onSucces
		    // with status 0, networkError true and an empty body.
		    try {
		    	 JSONObject resHeads = new JSONObject(resHeadsMap);
					ParseRespone parseRespone = new ParseRespone();
					parseRespone.setNetworkError(error);
					parseRespone.setStatusCode(httpRespone);
					// Single quotes become SPACESYNC, then UTF-8 URL-encoding is applied and + is
					// replaced by %20, so spaces end as %20 while a literal plus stays %2B; for
					// example it's a b becomes itSPACESYNCs%20a%20b.
					parseRespone.setResBody(URLEncoder.encode(result.toString().replaceAll("'", "SPACESYNC"), "utf-8").replaceAll("\\+", "%20"));
					parseRespone.setResHeaders(URLEncoder.encode(resHeads.toString().replaceAll("'", "SPACESYNC"), "utf-8").replaceAll("\\+", "%20"));
					httpClient.close();
					if(listener!=null)
						listener.onSucces(parseRespone, false);
				}
			 catch (Exception e) {
				e.printStackTrace();	
			}
			}
			}).start();
		}
	/**
	 * Asynchronous OkHttp counterpart of requestParseHttp with the same encoding of body and
	 * headers; its callbacks arrive on an OkHttp worker thread.
	 */
	public void requestParseOkHttp(final String mUrl, final String mHeaders, final String mPostData, final int mTimeOut,final OnHttpResponseListener listener){  
		// With no network the listener gets onNetDisconnect and nothing is sent.
		if(!checkNetState()){
			if(listener!=null)
				listener.onNetDisconnect();
			return;
		}
		final Map<String, String> headMap=ParseWebView.toHashMap(mHeaders);
		Request.Builder builder=new Request.Builder();
		builder.url(mUrl);
		// Headers.of throws on null or malformed names or values, before any call is queued.
		Headers headers=Headers.of(headMap);
		builder.headers(headers);
		// Non-empty post data makes a POST form; otherwise the builder's default GET is used.
		if(!TextUtils.isEmpty(mPostData)){
			Map<String, String> postMap=ParseWebView.toHashMap(mPostData);
			FormBody.Builder formBuilder=new FormBody.Builder();
			String key="";
			Iterator iter=postMap.keySet().iterator();
			while(iter.hasNext()){
				key=(String)iter.next();
				formBuilder.add(key, postMap.get(key));
			}
			builder.method("POST", formBuilder.build());
		}
		// newBuilder keeps the shared client's connection pool, while these timeouts (seconds
		// times 1000, computed as a long) and the no-redirect setting apply only to this call.
		OkHttpClient okHttpClient=OkHttpClientManager.getOkHttpClient().newBuilder()
				 .connectTimeout(mTimeOut*1000L, TimeUnit.MILLISECONDS)
				 .readTimeout(mTimeOut*1000L, TimeUnit.MILLISECONDS)
				 .followRedirects(false)
				 .build();
		okHttpClient.newCall(builder.build()).enqueue(new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				int httpRespone=response.code();
				ParseRespone parseRespone = new ParseRespone();
				// Preset to failure. Only a 200, 301 or 302 with a readable body clears it, and
				// only then is the status code set, so other codes reach the listener without one.
				parseRespone.setNetworkError(true);
				if(httpRespone == HttpURLConnection.HTTP_OK || httpRespone == HttpURLConnection.HTTP_MOVED_PERM || httpRespone == HttpURLConnection.HTTP_MOVED_TEMP) {
					Headers headers=response.headers();
					Map<String, String> resHeadsMap = new HashMap<String, String>();
						for(int i=0;i<headers.size();i++){
							// A repeated header name keeps its last value; unlike the Apache path,
							// values are not escaped with escapeJavaScript.
							resHeadsMap.put(headers.name(i), headers.value(i));
						}
					String body;
					try {
						// A failed body read is still reported through onSucces, with networkError
						// true.
						body=response.body().string();
					} catch (IOException e) {
						e.printStackTrace();
						if(listener!=null)
							listener.onSucces(parseRespone, false);
						return;
					}
					 JSONObject resHeads = new JSONObject(resHeadsMap);
					parseRespone.setNetworkError(false);
					parseRespone.setStatusCode(httpRespone);
					// Writes the raw body to the cache file body.txt before encoding it.
					RootFile.wirteCacheFiles("body.txt", body, false);
					parseRespone.setResBody(URLEncoder.encode(body.replaceAll("'", "SPACESYNC"), "utf-8").replaceAll("\\+", "%20"));
					parseRespone.setResHeaders(URLEncoder.encode(resHeads.toString().replaceAll("'", "SPACESYNC"), "utf-8").replaceAll("\\+", "%20"));
				} else {
					// Responses with other status codes are closed without reading the body.
					response.close();
				}
				if(listener!=null)
					listener.onSucces(parseRespone, false);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				System.out.println("ParseWebView = onFailure");
				ParseRespone parseRespone = new ParseRespone();
				parseRespone.setNetworkError(true);
				if(listener!=null)
					listener.onSucces(parseRespone, false);
			}
		});
		
	}
}

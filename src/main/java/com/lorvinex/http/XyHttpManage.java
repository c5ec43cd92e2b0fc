/*
 * Wraps one Volley request queue so callers can send GET or POST string requests and get the
 * outcome through an OnHttpResponseListener, either as the raw string or parsed into a BaseEntity
 * subtype by TTKVodConfig.pareData. The constructor fills the static queue and application, so
 * every instance shares whatever the latest construction created, and an instance must exist
 * before any request is queued. Each request method checks connectivity first and the URL second.
 * Only when both pass does it add the request to the queue; otherwise it may show a message and
 * calls onNetDisconnect. The cache variants first deliver a stored string with isCache true and
 * then still go to the network, so one call can reach onSucces twice.
 */
package com.lorvinex.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.file.RootFile;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.ttkvod.TTKApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 网络连接自己封装的管理器
 * 
 */
public abstract class XyHttpManage {

	private static final String TAG = "";

	/** 网络管理连对象 */
	protected static XyHttpManage mHttpManage;

	/** 请求队列管理对象 */
	protected static RequestQueue mLorvinexRequestQueue;
	/** 框架应用程序对象 */
	protected static TTKApplication mApplication;

	/** 简单的消息提醒工具 */
	Handler handler = new Handler() {
		// Used by requestHttp and requestCacheHttp to pass a message text to TTKVodConfig.showMsg;
		// the other request methods call showMsg directly.
		public void handleMessage(android.os.Message msg) {
			TTKVodConfig.showMsg(msg.obj);
		};
	};

	/**
	 * 实例化网络管理器
	 * 
	 * @param applicationContext
	 */
	public XyHttpManage(TTKApplication applicationContext) {
		// 创建请求队列任务
		mLorvinexRequestQueue = Volley.newRequestQueue(applicationContext);
		// Both statics are replaced on each construction, so earlier instances then use the newer
		// queue and application.
		mApplication = applicationContext;
	}

	/**
	 * 设置操作应用的上下文为全局环境
	 * 
	 * @param application
	 */
	public static void setApplication(TTKApplication application) {
		// Changes only the context that checkNetState uses; the queue is left as it is.
		mApplication = application;
	}

	/**
	 * 获取请求队列管理器
	 * 
	 * @return
	 */
	public static RequestQueue getRequestQueue() {
		return mLorvinexRequestQueue;
	}

	/**
	 * 获取应用的上下文
	 * 
	 * @return
	 */
	public TTKApplication getApplication() {
		return mApplication;
	}

	/**
	 * 执行对字符串数据进行网络请求的网络请求
	 * 
	 * @param httpMeethod
	 *            HTTP请求方法
	 * @param url
	 *            请求的URL路劲
	 * @param listener
	 *            数据响应监听器
	 * @return
	 */
	public LorviNexStringRequest getStringRequest(final int httpMeethod, final String url,
			final OnHttpResponseListener listener) {
		// Only builds the request, it does not queue it. Volley success delivers the body with
		// isCache false, and failure passes VolleyError.getMessage(), which can be null.
		LorviNexStringRequest stringRequest = new LorviNexStringRequest(httpMeethod,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (listener != null) {
							listener.onSucces(response,false);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onError(error.getMessage());
						}
					}
				});
		return stringRequest;
	}

	/**
	 * 执行对字符串数据进行网络请求的GET请求
	 * 
	 * @param url
	 *            请求的URL路劲
	 * @param listener
	 *            数据响应监听器
	 * @return
	 */
	public  LorviNexStringRequest getStringRequest(final String url,
			final OnHttpResponseListener listener) {
		return getStringRequest(Request.Method.GET, url,
				listener);
	}

	/**
	 * 执行网络请求
	 * 
	 * @param stringRequest
	 *            Volley请求框架中请求对象
	 * @param listener
	 *            数据响应监听器
	 */
	public  void requestHttp(LorviNexRequest<?> stringRequest,
			final OnHttpResponseListener listener) {
		// Connectivity is checked before the URL, so an offline call with an empty URL reports the
		// network error. The offline text appears only when the request asks for it, but the URL
		// text is always shown, and both paths end in onNetDisconnect.
		if (checkNetState() == false) {
			Message message = new Message();
			if (stringRequest.isShowNetMsg()) {
				message.obj = "网络连接错误，请检查网络设置";
				handler.sendMessage(message);
			}
			if (listener != null) {
				listener.onNetDisconnect();
			}
		} else {
			if (TextUtils.isEmpty(stringRequest.getUrl())) {
				Message message = new Message();
				message.obj = "URL错误,请重试";
				handler.sendMessage(message);
				if (listener != null) {
					listener.onNetDisconnect();
				}
				return;
			}
			// Turns off Volley's own response cache for this request.
			stringRequest.setShouldCache(false);
			mLorvinexRequestQueue.add(stringRequest);
		}
	}
	/**
	 * 执行网络请求
	 * 
	 * @param stringRequest
	 *            Volley请求框架中请求对象
	 * @param listener
	 *            数据响应监听器
	 * @param cache
	 *            缓存路径
	 */
	public  void requestCacheHttp(LorviNexRequest<?> stringRequest,
			final OnHttpResponseListener listener,String cache) {
		// A cached copy is delivered at once, as a raw string with isCache true, before the
		// network result arrives. An empty cache path skips the read, and content that is only
		// whitespace counts as no cache.
		if(!TextUtils.isEmpty(cache)){
			String readCache=RootFile.readCacheFiles(cache).trim();
			if(!TextUtils.isEmpty(readCache) && listener != null){
				listener.onSucces(readCache, true);
			}
		}

		if (checkNetState() == false) {
			Message message = new Message();
			if (stringRequest.isShowNetMsg()) {
				message.obj = "网络连接错误，请检查网络设置";
				handler.sendMessage(message);
			}
			if (listener != null) {
				listener.onNetDisconnect();
			}
		} else {
			if (TextUtils.isEmpty(stringRequest.getUrl())) {
				Message message = new Message();
				message.obj = "URL错误,请重试";
				handler.sendMessage(message);
				if (listener != null) {
					listener.onNetDisconnect();
				}
				return;
			}
			stringRequest.setShouldCache(false);
			mLorvinexRequestQueue.add(stringRequest);
		}
	}

	/**
	 * 检测网络
	 * 
	 * @return
	 */
	public static boolean checkNetState() {
		// Depends on the static mApplication, so it reflects the latest constructor or
		// setApplication call.
		return CheckNetState.isNetworkAvailable(mApplication);
	}

	/**
	 * 请求网络将响应的数据内装为BaseEntity实体回复相应
	 * 
	 * @param url
	 *            请求的URLM
	 * @param listener
	 *            数据响应监听器
	 */
	public  void requestBaseEntity(String url,
			final OnHttpResponseListener listener) {
		// Convenience form: a GET request with no parameters.
		requestBaseEntity(Request.Method.GET, null, url, listener);
	}

	/**
	 * 请求网络将响应的数据内装为BaseEntity实体回复相应
	 * 
	 * @param httpMeethod
	 *            HTTP请求方法
	 * @param params
	 *            HTTP请求POST方法携带的请求参数
	 * @param url
	 *            请求的URL
	 * @param listener
	 *            数据响应监听器
	 */
	public  void requestBaseEntity(int httpMeethod,
			final Map<String, String> params, final String url,
			final OnHttpResponseListener listener) {
		// 设置请求实体的解析对象类型
		LorviNexStringRequest baseEntityRequest = getStringRequest(httpMeethod,
				url, new OnHttpResponseListener() {

					@Override
					public void onSucces(Object result,boolean isCache) {
						// A parse failure becomes onError naming the URL, as in
						// getResponseListener.
						try {
							// Unlike getResponseListener, pareData is given an empty string rather
							// than the URL as its first argument.
							BaseEntity baseEntity = TTKVodConfig.pareData("",
									(String) result, BaseEntity.class);
							listener.onSucces(baseEntity, isCache);
						} catch (Exception e) {
							listener.onError("parse " + url + " error");
							e.printStackTrace();
						}
					}

					@Override
					public void onNetDisconnect() {
						listener.onNetDisconnect();
					}

					@Override
					public void onError(String message) {
						listener.onError(message);
					}
				});
		// Parameters are attached only for POST and are ignored for any other method.
		if (httpMeethod == Request.Method.POST) {
			System.out.println("paramsMap = " + params.toString());
			baseEntityRequest.setParams(params);
		}
		// Failures before queuing go to the caller's listener directly, not through the parsing
		// wrapper.
		requestHttp(baseEntityRequest, listener);
	}

	/**
	 * HTTP的GET请求连接 此方法会将返回的数据解析为指定的实体类型
	 * 
	 * @param clazz
	 *            数据的解析类型
	 * @param url
	 *            请求网络的URL地址
	 * @param listener
	 *            数据响应监听器
	 */
	public Request requestGetHttp(Class<? extends BaseEntity> clazz, String url,
			OnHttpResponseListener listener) {
		// Returns the queued Request so the caller can keep or cancel it, or null when offline or
		// when the URL is empty. The offline message here is always shown, and the Volley cache
		// flag is left at its default.
		Request request = null;
		if (checkNetState() == false) {
			TTKVodConfig.showMsg("网络连接错误，请检查网络设置");
			if (listener != null) {
				listener.onNetDisconnect();
			}
		} else {
			if (TextUtils.isEmpty(url)) {
				TTKVodConfig.showMsg("URL错误,请重试");
				if (listener != null) {
					listener.onNetDisconnect();
				}
			} else {
				final OnHttpResponseListener newListener = getResponseListener(
						clazz, url, listener);
				LorviNexRequest<?> stringRequest = getGetStringRequest(url,
						newListener);
				request = mLorvinexRequestQueue.add(stringRequest);
			}
		}
		return request;
	}

	/**
	 * 进行HTTP请求的数据 其中具体的操作为：网络将请求回来的数据 根据提供实体类解析类型 吧数据解析为一个具体的实体
	 * 
	 * @param paramsMap
	 *            请求的参数集合
	 * @param url
	 *            网络请求的URL
	 * @param listener
	 *            数据响应监听器
	 */
	public Request requestPostHttp(final Map<String, Object> paramsMap,
			Class<? extends BaseEntity> clazz, String url,
			OnHttpResponseListener listener) {
		// Same flow as requestGetHttp. The mixed-type parameters are turned into strings by
		// getPostStringRequest.
		Request request = null;
		if (checkNetState() == false) {
			TTKVodConfig.showMsg("网络连接错误，请检查网络设置");
			if (listener != null) {
				listener.onNetDisconnect();
			}
		} else {
			if (TextUtils.isEmpty(url)) {
				TTKVodConfig.showMsg("URL错误,请重试");
				if (listener != null) {
					listener.onNetDisconnect();
				}
			} else {
				final OnHttpResponseListener newListener = getResponseListener(
						clazz, url, listener);
				LorviNexRequest<?> stringRequest = getPostStringRequest(url,
						newListener, paramsMap);
				request = mLorvinexRequestQueue.add(stringRequest);
			}
		}
		return request;
	}

	/**
	 * 进行HTTP请求的数据 其中具体的操作为：网络将请求回来的数据 根据提供实体类解析类型 吧数据解析为一个具体的实体
	 * 
	 * @param clazz
	 *            数据的解析类型
	 * @param url
	 *            网络请求的URL
	 * @param listener
	 *            数据响应监听器
	 * @return
	 */
	public OnHttpResponseListener getResponseListener(
			final Class<? extends BaseEntity> clazz, final String url,
			final OnHttpResponseListener listener) {
		// Parse failures are printed and reported through onError. result must be a String, as
		// delivered by the Volley listener or the cache reader. With a null listener nothing is
		// parsed.
		final OnHttpResponseListener newListener = new OnHttpResponseListener() {

			@Override
			public void onSucces(Object result,boolean isCache) {
				// isCache is passed through unchanged, so the caller can tell a cached parse from
				// a network parse.
				try {
					if (listener != null) {
						BaseEntity response = TTKVodConfig.pareData(url,
								(String) result, clazz);
						listener.onSucces(response,isCache);
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onError("parse " + url + " error");
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onNetDisconnect() {
				if (listener != null) {
					listener.onNetDisconnect();
				}
			}

			@Override
			public void onError(String message) {
				if (listener != null) {
					listener.onError(message);
				}
			}
		};
		return newListener;
	}

	/**
	 * HTTP 请求GET请求 会先读取缓存数据
	 * 
	 * @param clazz
	 * @param url
	 * @param listener
	 */

	public  Request requestGetCacheHttp(final Class<? extends BaseEntity> clazz, String url,
			OnHttpResponseListener listener) {
		// The cache is read with the URL as key and parsed through the same wrapper as the network
		// reply, so a bad cached copy also ends in onError. When offline this variant shows no
		// message, unlike requestPostCacheHttp.
		Request request=null;
		final OnHttpResponseListener responseListener = getResponseListener(clazz, url, listener);
		String  str= readCache(url);
		if(!TextUtils.isEmpty(str)){
			responseListener.onSucces(str, true);
		}
		if (checkNetState() == false) {
			if (listener != null) {
				listener.onNetDisconnect();
			}
		} else {
			if (TextUtils.isEmpty(url)) {
				TTKVodConfig.showMsg("URL错误,请重试");
				if (listener != null) {
					listener.onNetDisconnect();
				}
			} else {
					LorviNexRequest<?> stringRequest = getGetStringRequest(url,responseListener);
					request=mLorvinexRequestQueue.add(stringRequest);
			}
		}
		return request;
		
	}
	
	
	private String readCache(String url){
		String result="";
		// Trimmed so that whitespace-only cache content is treated as empty by the callers.
		result= RootFile.readCacheFiles(url).trim();
		return result;
	}
	
	/**
	 * HTTP 请求POST请求 会先读取缓存数据
	 * 
	 * @param paramsMap
	 * @param cls
	 * @param url
	 * @param listener
	 */
	
	public  Request requestPostCacheHttp(final Map<String, Object> paramsMap,Class<? extends BaseEntity> cls,String url,OnHttpResponseListener listener){
		// The cache key is the URL alone, so POSTs to one URL with different parameters read the
		// same cached entry.
		Request request=null;
		final OnHttpResponseListener responseListener = getResponseListener(cls, url, listener);
		String str = readCache(url);
		if(!TextUtils.isEmpty(str)){
			responseListener.onSucces(str, true);
		}
		if (checkNetState() == false) {
			TTKVodConfig.showMsg("网络连接错误，请检查网络设置");
			if (listener != null) {
				listener.onNetDisconnect();
			}
		} else {
			if (TextUtils.isEmpty(url)) {
				TTKVodConfig.showMsg("URL错误,请重试");
				if (listener != null) {
					listener.onNetDisconnect();
				}
			} else {
				LorviNexRequest<?> stringRequest = getPostStringRequest(url, responseListener, paramsMap);
				request=mLorvinexRequestQueue.add(stringRequest);
			}
		}
		return request;
	}
	
	/**
	 * 返回HTTP请求框架请求GET请求对象
	 * 
	 * @param url
	 *            请求的URL
	 * @param listener
	 *            请求数据的结果响应监听器
	 * @return GET请求对象
	 */
	public LorviNexStringRequest getGetStringRequest(String url,
			OnHttpResponseListener listener) {
		return getStringRequest(Request.Method.GET, url, listener);
	}

	/**
	 * 返回HTTP请求框架的POST请求对象
	 * 
	 * @param url
	 *            请求的URL
	 * @param listener
	 *            请求数据的结果响应监听器
	 * @param object
	 *            HTTP的POST请求的时候，发送的参数键值对
	 * @return
	 */
	public LorviNexStringRequest getPostStringRequest(String url,
			OnHttpResponseListener listener, final Map<String, Object> object) {
		LorviNexStringRequest stringRequest = getStringRequest(Request.Method.POST, url, listener);
		// A null or empty map leaves the request with no parameters set at all.
		if (object != null && object.size() > 0) {
			// 将多种数据类型的键值对集合装为String类型的键值对集合
			Map<String, String> map = toStringKVMap(object);
			stringRequest.setParams(map);
		}

		return stringRequest;
	}

	/**
	 * 将参数的数据类型的键值对翻译为：String数据类型的键值对
	 * 
	 * @param params
	 *            数据类型的键值对 方法泛型
	 * @return 具有String数据类型的键值对
	 */
	public <K, V> Map<String, String> toStringKVMap(Map<K, V> params) {
		// Always returns a new map, empty for null or empty input. Keys and values go through
		// String.valueOf, so {"page": 2, "tag": null} becomes {"page": "2", "tag": "null"}.
		Map<String, String> map = new HashMap<String, String>();
		if (params == null || params.size() == 0) {
			return map;
		}
		Set<K> keys = params.keySet();
		for (K k : keys) {
			String key = String.valueOf(k);
			String value = String.valueOf(params.get(k));
			map.put(key, value);
		}
		return map;
	}

}

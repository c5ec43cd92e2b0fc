/*
 * Serves account and movie records through an in-memory SparseArray keyed by id, backed by SQLite
 * models and refreshed over HTTP. getUserData and getMovieInfo answer at once from the cache when
 * they can; otherwise getLast... adds the caller to a per-id waiting list, and only the first
 * caller for an id starts a request. When the request ends, res...Response saves any non-null
 * result to memory and the database, notifies each waiter that is still reachable, and removes the
 * list so the next call starts a fresh request.
 */
package com.lorvinex.tools;

import android.util.SparseArray;

import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.entity.UserDataRes;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.sql.model.MovieInfoModel;
import com.lorvinex.sql.model.UserDataModel;
import com.lorvinex.ttkvod.TTKApplication;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class UserDataManager {

	/**
	 * Receives the account, or null when neither the server nor the local cache had one.
	 */
	public interface OnUserResponse {
		public void onUserData(TTKAccount account);
	}

	public interface OnMovieResponse {
		public void onMovie(MovieInfo info);
	}

	/**
	 * Created on first use; the caches live as long as this instance.
	 */
	private static UserDataManager mInstance;

	/**
	 * Age limit in seconds (86400, one day) that isUserCacheTimeout compares against the stored
	 * cache time.
	 */
	private final static int MAX_USER_CACHE_TIME = 60 * 60 * 24;
	private final static int MAX_MOVIE_CACHE_TIME = 60 * 60 * 24;

	private SparseArray<TTKAccount> mUserDataCache = new SparseArray<TTKAccount>();
	private SparseArray<MovieInfo> mMovieInfoCache = new SparseArray<MovieInfo>();
	/**
	 * Callers waiting on an in-flight request, per id. An id has a list only between its first add
	 * call and the matching res call. SoftReference lets a waiting caller be garbage-collected,
	 * and a collected caller is skipped at delivery.
	 */
	private SparseArray<List<SoftReference<OnUserResponse>>> mUserResponseLink = new SparseArray<List<SoftReference<OnUserResponse>>>();
	private SparseArray<List<SoftReference<OnMovieResponse>>> mMovieResponseLink = new SparseArray<List<SoftReference<OnMovieResponse>>>();

	public static UserDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new UserDataManager();
		}
		return mInstance;
	}

	/**
	 * 获取用户信息 使用Sqlite的缓存
	 * 
	 * @param uid
	 * @return
	 */
	// 获取用户缓存信息
	public TTKAccount getAccountFromCache(int uid)
	{
		// Memory first, then the database; a database hit is put into memory so the next lookup
		// skips SQLite. Returns null if neither has the uid.
		TTKAccount info = mUserDataCache.get(uid);
		if (info == null) {
			UserDataModel model = new UserDataModel(
					TTKApplication.getInstance());
			info = model.findAccount(uid);
		}
		
		if (info == null) {
			return null;
		}
		
		if (mUserDataCache.get(uid) == null) {
			mUserDataCache.put(uid, info);
		}
		return info;
	}

	// 获取用户信息
	public void getUserData(int uid, OnUserResponse resPonse) {
		TTKAccount info = getAccountFromCache(uid);
		if (info != null) {//如果用户缓存存在
			// An account younger than a day is delivered synchronously on the caller's thread;
			// otherwise the answer arrives later through the HTTP callback.
			if (isUserCacheTimeout(info)) {//缓存超时,需要获取最新用户信息
				getLastUserData(uid, resPonse);
			} else {//缓存没有超时,直接返回缓存信息
				if (resPonse != null) {
					resPonse.onUserData(info);
				}
			}
		} else {
			getLastUserData(uid, resPonse);//获取最新用户信息
		}
	}

	//获取最新用户信息
	public void getLastUserData(final int uid, OnUserResponse resPonse) {
		// True only for the first waiter on this uid, so overlapping requests for the same user
		// share one HTTP call.
		if (addUserResponse(uid, resPonse)) {
			UserHttpManager.getInstance().getUserDataBasic(uid,
					new OnHttpResponseListener() {

						@Override
						public void onSucces(Object response, boolean isCache) {
							UserDataRes userDataRes = (UserDataRes) response;
							// Success needs status 1 and a non-null payload. Any other reply, a
							// lost connection or an error falls back to the cached account, which
							// may be null, so the waiters are still notified and the list is
							// cleared.
							if (userDataRes.getS() == 1
									&& userDataRes.getD() != null) {
								TTKAccount account = userDataRes.getD();
										resUserResponse(uid, account);
							} else {
								resUserResponse(uid, getAccountFromCache(uid));
							}
						}

						@Override
						public void onNetDisconnect() {
							resUserResponse(uid, getAccountFromCache(uid));
						}

						@Override
						public void onError(String error) {
							resUserResponse(uid, getAccountFromCache(uid));
						}
					});
		}

	}

	/**
	 * 添加监听
	 * 
	 * @param uid
	 * @param response
	 * @return
	 */
	private synchronized boolean addUserResponse(int uid, OnUserResponse response) {
		// Both this and resUserResponse are synchronized on the instance, so a caller cannot join
		// a list while it is being delivered and removed. A null response is wrapped as well, and
		// ref.get() then returns null, so it is skipped at delivery.
		boolean result = false;
		List<SoftReference<OnUserResponse>> responseList = mUserResponseLink.get(uid);
		if (responseList == null) {
			responseList = new ArrayList<SoftReference<OnUserResponse>>();
			responseList.add(new SoftReference<OnUserResponse>(response));
			mUserResponseLink.put(uid, responseList);
			result = true;
		} else {
			responseList.add(new SoftReference<OnUserResponse>(response));
		}
		return result;
	}

	/**
	 * 通知uid 的监听者,发放account
	 * 
	 * @param uid
	 * @param account
	 */
	private synchronized void resUserResponse(int uid, TTKAccount account) {
		// The caches are written before listeners run, so a listener that reads the cache sees the
		// new account.
		if (account != null) {//更新缓存
			updateUserData(account);
		}
		List<SoftReference<OnUserResponse>> listResponse = mUserResponseLink.get(uid);
		for (SoftReference<OnUserResponse> ref : listResponse) {
			OnUserResponse response = ref.get();
			if (response != null) {
				response.onUserData(account);
			}
		}
		// Removing the list lets the next getLastUserData for this uid start a new request.
		mUserResponseLink.remove(uid);
	}

	/**
	 * 更新用户缓存
	 * 
	 * @param data
	 */
	public void updateUserData(TTKAccount data) {
		if (data != null) {
			// Stamps the record with the current time in seconds, the value isUserCacheTimeout
			// compares against, so each save restarts the one-day window.
			int currentTime = (int) (System.currentTimeMillis() / 1000);
			data.setCacheTime(currentTime);
			// 缓存到内存中
			mUserDataCache.put(data.getId(), data);
			// 缓存到数据库中
			UserDataModel model = new UserDataModel(
					TTKApplication.getInstance());
			// Chooses update or insert depending on whether the database already has this account
			// id.
			if (model.isAccountExist(data.getId())) {
				model.updateAccount(data);
			} else {
				model.insertAccount(data);
			}
		}
	}

	/**
	 * 验证用户信息缓存是否超时, 超过一天需要更新
	 * 
	 * @param account
	 * @return true 表示超时,需要更新信息,false表示没有超时,不需要更新缓存
	 */

	public boolean isUserCacheTimeout(TTKAccount account) {
		boolean result = true;
		if (account != null) {
			int currentTime = (int) (System.currentTimeMillis() / 1000);
			// A null account counts as timed out. For example, cached at 1000 and checked at 87400
			// gives a difference of 86400, equal to the limit, so it is still fresh; one second
			// later it is stale.
			if ((currentTime - account.getCacheTime()) <= MAX_USER_CACHE_TIME) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 获取电影Info信息 使用Sqlite的缓存
	 * 
	 * @param mid
	 * @return
	 */

	public MovieInfo getMovieInfoFromCache(int mid) {
		// Same lookup as getAccountFromCache: memory, then the database, promoting a database hit
		// into memory.
		MovieInfo info = mMovieInfoCache.get(mid);
		if (info == null) {
			MovieInfoModel model = new MovieInfoModel(TTKApplication.getInstance());
			info = model.get(mid);
		}
		if (info == null) {
			return null;
		}
		if (mMovieInfoCache.get(mid) == null) {
			mMovieInfoCache.put(mid, info);
		}
		return info;
	}

	/**
	 * 获取电影Info信息
	 * 
	 * @param mid
	 *            电影ID
	 * @param response
	 */
	public void getMovieInfo( int mid,
			OnMovieResponse response) {
		MovieInfo info = getMovieInfoFromCache(mid);
		if (info != null) {
			// isMovieCacheTimeout is false for any non-null info, so a cached movie is always
			// served from the cache and only a missing record triggers a request.
			if (isMovieCacheTimeout(info)) {
				getLastMovieInfo(mid, response);
			} else {
				if (response != null) {
					response.onMovie(info);
				}
			}
		} else {
			getLastMovieInfo(mid, response);
		}
	}

	public void getLastMovieInfo(final int mid, OnMovieResponse response) {
		if (addMovieResponse(mid, response)) {
			// A reply flagged as cached is ignored here and does not release the waiters; only a
			// non-cached reply, a disconnect or an error calls resMovieResponse.
			MovieManage.getInstance().movieInfo(mid, 0, new OnHttpResponseListener() {
				
				@Override
				public void onSucces(Object response, boolean isCache) {
					if(!isCache){
						MovieData movieData = 	(MovieData) response;
						// Success needs status 1 and non-null data, and the movie is taken from
						// the payload's info part; otherwise the locally cached movie, which may
						// be null, is sent.
						if(movieData.getS()==1&&movieData.getD()!=null)
						{
							MovieInfo info = movieData.getD().getInfo();
							resMovieResponse(mid, info);
						} else{
							resMovieResponse(mid, getMovieInfoFromCache(mid));
						}
					}
				}
				
				@Override
				public void onNetDisconnect() {
					resMovieResponse(mid, getMovieInfoFromCache(mid));
				}
				
				@Override
				public void onError(String error) {
					resMovieResponse(mid, getMovieInfoFromCache(mid));
				}
			});
		}
	}

	/**
	 * 添加监听
	 * 
	 * @param uid
	 *            电影ID
	 * @param response
	 * @return
	 */
	private synchronized boolean addMovieResponse(int uid, OnMovieResponse response) {
		// Same first-caller rule as addUserResponse: true only when this call creates the waiting
		// list for the id.
		boolean result = false;
		List<SoftReference<OnMovieResponse>> responseList = mMovieResponseLink.get(uid);
		if (responseList == null) {
			responseList = new ArrayList<SoftReference<OnMovieResponse>>();
			responseList.add(new SoftReference<OnMovieResponse>(response));
			mMovieResponseLink.put(uid, responseList);
			result = true;
		} else {
			responseList.add(new SoftReference<OnMovieResponse>(response));
		}
		return result;
	}

	/**
	 * 通知mid 的监听者,发放info
	 * 
	 * @param mid
	 * @param info
	 */
	private synchronized void resMovieResponse(int mid, MovieInfo info) {
		// As for users, the caches are updated before listeners run, and the list is removed
		// afterwards so the next request for mid starts fresh.
		if (info != null) {
			// 先更新缓存
			updateMovieInfo(info);
		}
		List<SoftReference<OnMovieResponse>> listResponse = mMovieResponseLink.get(mid);
		for (SoftReference<OnMovieResponse> ref : listResponse) {
			OnMovieResponse response = ref.get();
			if (response != null) {
				response.onMovie(info);
			}
		}
		mMovieResponseLink.remove(mid);
	}

	/**
	 * 更新电影缓存
	 * 
	 * @param data
	 */
	public void updateMovieInfo(MovieInfo data) {
		if (data != null) {
			// Stamps the cache time in seconds, then writes to memory and to the database,
			// choosing update or insert by whether the movie id already exists there.
			int currentTime = (int) (System.currentTimeMillis() / 1000);
			data.setCacheTime(currentTime);
			// 缓存到内存中
			mMovieInfoCache.put(data.getId(), data);
			// 缓存到数据库中
			MovieInfoModel model = new MovieInfoModel(
					TTKApplication.getInstance());
			if (model.isMovieExist(data.getId())) {
				model.update(data);
			} else {
				model.insert(data, false);
			}
		}
	}

	/**
	 * 验证电影信息缓存是否超时, 只有没有缓存时才需要更新信息
	 * 
	 * @param info
	 * @return
	 */

	public boolean isMovieCacheTimeout(MovieInfo info) {
		if(info==null){
			return true;
		}
		return false;
	}

}

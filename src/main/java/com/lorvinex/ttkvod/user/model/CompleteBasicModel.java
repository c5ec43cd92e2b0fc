/*
 * Completes a user's basic profile in two steps: it uploads the avatar file to the Alibaba Wantu
 * media service, then sends the nickname and the uploaded URL to the server. updateBasic stores
 * the nickname and uploadImage starts the upload, keeping the task id so cancleUpdateAvatar can
 * cancel it. When the upload completes, its callback stores the URL and runs the private
 * updateBasic request. The listener hears failure when the upload fails or the server rejects the
 * update, success with the avatar URL and nickname, and nothing for a cancelled upload.
 */
package com.lorvinex.ttkvod.user.model;

import android.text.TextUtils;

import com.alibaba.media.MediaConfiguration;
import com.alibaba.media.upload.UploadPolicy;
import com.alibaba.media.upload.UploadTokenClient;
import com.alibaba.media.upload.impl.DefaultUploadTokenClient;
import com.alibaba.sdk.android.media.WantuService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.ttkvod.user.userinterface.CompleteBasicContract;

import java.io.File;

public class CompleteBasicModel implements CompleteBasicContract.Model {
	/**
	 * Set by the upload callback and read by the server request; with mNickname it carries the
	 * state between the two steps.
	 */
	private String mHeadUrl;
	private String mNickname;
	// alibaba media
	public static String MEDIA_SERVICE_TOKEN;
	private String mUploadTaskId;// 头像上传任务 id

	@Override
	public void updateBasic(String nickname, String avatarPath, ModelResponseListener listener) {
		mNickname = nickname;
		uploadImage(avatarPath, listener);
	}

	@Override
	public void cancleUpdateAvatar() {
		// Null until the first upload starts, so a call before updateBasic does nothing.
		if (mUploadTaskId != null) {
			WantuService.getInstance().cancelUpload(mUploadTaskId);
		}
	}

	private void uploadImage(String imgPath, final ModelResponseListener listener) {
		// 获取UploadOptions
		UploadOptions options = new UploadOptions.Builder()
			.dir(getUploadDir())
			.aliases(getUploadFileName())
			.build();
		// 上传文件
		mUploadTaskId = WantuService.getInstance().upload(new File(imgPath), options,
			new UploadListener.BaseUploadListener() {
				@Override
				public void onUploadComplete(UploadTask task) {
					// The URL must be stored before the server update, because that request reads
					// mHeadUrl.
					mHeadUrl = task.getResult().url;
					updateBasic(listener);
				}

				@Override
				public void onUploadCancelled(UploadTask task) {
				}

				@Override
				public void onUploadFailed(UploadTask task, FailReason failReason) {
					if (listener != null) {
						BaseEntity result = new BaseEntity();
						result.setErr_str("修改失败");
						listener.onResponse(false, result);
					}
				}
			}, getAliMediaServiceToken());
	}

	/**
	 * Returns the static MEDIA_SERVICE_TOKEN when it is non-empty. Otherwise it builds a token
	 * from the SDK credentials and an upload policy, caches it there, and every later upload
	 * reuses it.
	 */
	public static String getAliMediaServiceToken() {
		String mediaServiceToken;
		if (!TextUtils.isEmpty(MEDIA_SERVICE_TOKEN)) {
			mediaServiceToken = MEDIA_SERVICE_TOKEN;
		} else {
			// 初始化SDK用户凭证
			MediaConfiguration mediaConfiguration = new MediaConfiguration();
			mediaConfiguration.setAk("YOUR_ACCESS_KEY");
			mediaConfiguration.setSk("YOUR_SECRET_KEY");
			mediaConfiguration.setNamespace("ttkvod");
			// 获取UploadTokenClient
			UploadTokenClient uploadTokenClient = new DefaultUploadTokenClient(mediaConfiguration);
			// 获取UploadPolicy
			UploadPolicy uploadPolicy = new UploadPolicy();
			uploadPolicy.setInsertOnly(0);// 设置上传文件时的保存策略
			uploadPolicy.setExpiration(-1L);// 设置token失效时间，默认-1为永不失效
			mediaServiceToken = uploadTokenClient.getUploadToken(uploadPolicy);
			MEDIA_SERVICE_TOKEN = mediaServiceToken;
		}
		return mediaServiceToken;
	}

	/**
	 * Names the file with the MD5 of the current millisecond time, so uploads in the same
	 * millisecond get the same name.
	 */
	private String getUploadFileName() {
		// 这里是用时间生成md5文件名，可以自定义
		return new Md5FileNameGenerator().generate("" + System.currentTimeMillis());
	}

	/**
	 * The directory is /avatar/ followed by year-month/day of the current time; the time is given
	 * in seconds, cast to int, e.g. a time on the 5th of a month gives a path ending in /05.
	 */
	private String getUploadDir() {
		// 文件结构按照 年月/日/文件
		return "/avatar/" + ComputingTime.getInitTime("yyyyMM/dd", (int) (System.currentTimeMillis() / 1000L));
	}

	/**
	 *
	 * @param listener  回调avatar、nickname
	 */
	private void updateBasic(final ModelResponseListener listener) {
		// Runs only after a successful upload, using the nickname stored by the public updateBasic
		// and the URL set by the upload callback.
		UserHttpManager.getInstance().updateUserBasic(mNickname, mHeadUrl,
			new OnHttpResponseListener() {
				@Override
				public void onSucces(Object data, boolean isCache) {
					BaseEntity result = (BaseEntity) data;

					if (result.getS() < 1) {

						if (listener != null) {
							listener.onResponse(false, result);
						}
					} else {
						if (listener != null) {
							// Success passes two values, the avatar URL then the nickname, in that
							// order.
							listener.onResponse(true, mHeadUrl, mNickname);
						}
					}
				}

				@Override
				public void onNetDisconnect() {

				}

				@Override
				public void onError(String error) {
					if (listener != null) {
						BaseEntity result = new BaseEntity();
						result.setErr_str(error);
						listener.onResponse(false, result);
					}
				}

			});
	}
}

/*
 * Uploads the pending images of an ImagePath list and reports through OnUploadFileListener once
 * none is left pending. excute sends each item with id 0 as a base64 JPEG via
 * CommentManage.uploadGif. On a successful reply it rewrites that item in place to id 1, isHttp 1
 * and the returned URL, then checkSuccess fires onUploadComplete when no item with id 0 remains.
 * getUploadListener does the same rewrite for SDK upload tasks, and the static helpers build an
 * upload token, random file names and dated folder paths.
 */
package com.lorvinex.ttkvod.usercomment;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.media.MediaConfiguration;
import com.alibaba.media.upload.UploadPolicy;
import com.alibaba.media.upload.UploadTokenClient;
import com.alibaba.media.upload.impl.DefaultUploadTokenClient;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.AvatarData;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.CommentManage;
import com.lorvinex.tools.BitmapUtils;
import com.lorvinex.tools.ComputingTime;

import java.util.ArrayList;
import java.util.List;

public class UploadFile {
    public static final String TAG = "UploadFile";
    /**
     * Cached upload token shared by all instances; once it is non-empty it is returned without
     * building a new one.
     */
    public static String MEDIA_SERVICE_TOKEN;

    /**
     * Type codes for getImageSpaceName.
     */
    public static final int COMMENT = 4;
    public static final int GIF = 5;

    /**
     * 上传回调
     */
    private OnUploadFileListener mOnUploadFileListener;

    /**
     * Id -1 marks an add slot, 0 marks an item waiting to upload, and any positive id counts as
     * uploaded.
     */
    List<ImagePath> pathList = new ArrayList<>();

    /**
     * @param path 本地路径
     */
    public UploadFile(String path) {
        // The single path is wrapped as a one-item list; it is uploaded only if ImagePath's
        // default id is 0.
        this.pathList = new ArrayList<>();

        ImagePath imagePath = new ImagePath();
        imagePath.setUrl(path);
        pathList.add(imagePath);
    }

    /**
     * @param pathList 待上传的图片列表
     */
    public UploadFile(List<ImagePath> pathList) {
        // The caller's list is used directly, so the id, isHttp and url rewrites after upload show
        // in the caller's list too.
        this.pathList = pathList;
    }

    //1.设置上传成功回调
    public void setOnUploadFileListener(OnUploadFileListener listener) {
        // Set this before excute, since results are dropped while the listener is null.
        this.mOnUploadFileListener = listener;
    }

    /**
     * 阿里云-获取token
     *
     * @return
     */
    public static String getAliMediaServiceToken() {
        if (!TextUtils.isEmpty(MEDIA_SERVICE_TOKEN)) return MEDIA_SERVICE_TOKEN;

        MediaConfiguration configuration = new MediaConfiguration();
        //设置AccessKey ID
        configuration.setAk("YOUR_ACCESS_KEY_ID");
        //设置AccessKey Secret
        configuration.setSk("YOUR_ACCESS_KEY_SECRET");
        //设置命名空间
        configuration.setNamespace("ttkvod");

        //创建客户端
        UploadTokenClient tokenClient = new DefaultUploadTokenClient(configuration);

        //构建Token的上传参数
        UploadPolicy uploadPolicy = new UploadPolicy();

        uploadPolicy.setInsertOnly(0);

        //设置Token过期时间
        uploadPolicy.setExpiration(-1);
        // The token is stored in MEDIA_SERVICE_TOKEN, so later calls reuse it.
        String sToken = tokenClient.getUploadToken(uploadPolicy);
        MEDIA_SERVICE_TOKEN = sToken;
        return sToken;
    }

    //2.开始上传图片
    //服务器返回url
    public void excute(int imageAction) {
        // isUpdate stays true when no item needs sending, e.g. [-1, 1, 1]; checkSuccess then
        // reports completion at once with an empty URL.
        boolean isUpdate = true;
        for (int i = 0, len = pathList.size(); i < len; i++) {
            //添加按钮或已上传的图片直接跳过
            if (pathList.get(i).getId() == -1) continue;
            if (pathList.get(i).getId() > 0) continue;
            isUpdate = false;

            // The loop index is copied to a final so the callback updates the same item; all
            // uploads are started one after another without waiting.
            final int index = i;
            Log.e(TAG, "文件路径--->" + pathList.get(i).getUrl());

            // Decodes the file to a bitmap and sends it as a base64 JPEG at quality 100.
            CommentManage.getInstance().uploadGif(BitmapUtils.bitmapToJpegBase64(BitmapFactory.decodeFile(pathList.get(i).getUrl()), 100), new AbstractHttpRepsonse() {
                @Override
                public void onSucces(Object response, boolean isCache) {
                    AvatarData data = (AvatarData) response;
                    // Any s other than 1 leaves the item at id 0 and reports onUploadFailed.
                    if (data.getS() == 1) {
                        if (TTKVodConfig.isDebug()) {
                            Log.e(TAG, "---上传成功---URL:" + ((AvatarData) response).getD().getUrl());
                        }
                        // Marks the item uploaded in place, so a later excute skips it and
                        // checkSuccess no longer counts it as pending.
                        ImagePath path = pathList.get(index);
                        path.setId(1);
                        path.setIsHttp(1);
                        path.setUrl(((AvatarData) response).getD().getUrl());

                        checkSuccess(((AvatarData) response).getD().getUrl());
                    } else if (mOnUploadFileListener != null) {
                        mOnUploadFileListener.onUploadFailed();
                    }
                }

                @Override
                public void onError(String error) {
                    if (mOnUploadFileListener != null) {
                        mOnUploadFileListener.onUploadFailed();
                    }
                }

                @Override
                public void onNetDisconnect() {
                    // A lost connection is treated as an error and reported as onUploadFailed.
                    onError(null);
                }
            });
        }

        if (isUpdate) {
            checkSuccess("");
        }
    }

    /**
     * 获取文件名称
     *
     * @return
     */
    public static String getFileName() {
        // The name is the md5 of the current millis followed by a random 0 to 99 value, plus .png;
        // e.g. millis 1000 and random 42 hash the string 100042.
        String fileName = "" + System.currentTimeMillis() + (int) (Math.random() * 100);
        return RootFile.md5(fileName) + ".png";
    }

    /**
     * 获取上传监听
     *
     * @param imagePath
     * @return
     */
    public UploadListener getUploadListener(final ImagePath imagePath) {
        // Progress is forwarded to onUploadLoading, completion rewrites the given item exactly as
        // excute does and then runs checkSuccess, and cancellation only logs.
        UploadListener.BaseUploadListener listener = new UploadListener.BaseUploadListener() {
            @Override
            public void onUploading(UploadTask uploadTask) {
                if (mOnUploadFileListener != null) {
                    mOnUploadFileListener.onUploadLoading(uploadTask);
                }

                if (TTKVodConfig.isDebug()) {
                    Log.e(TAG, "---上传中---" + "已上传大小：" + uploadTask.getCurrent() + " 总文件大小：" + uploadTask.getTotal());
                }
            }

            @Override
            public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
                if (TTKVodConfig.isDebug()) {
                    Log.e(TAG, "---上传失败---");
                }
                if (mOnUploadFileListener != null) {
                    mOnUploadFileListener.onUploadFailed();
                }
            }

            @Override
            public void onUploadComplete(UploadTask uploadTask) {
                if (TTKVodConfig.isDebug()) {
                    Log.e(TAG, "---上传成功---URL:" + uploadTask.getResult().url);
                }
                imagePath.setId(1);
                imagePath.setIsHttp(1);
                imagePath.setUrl(uploadTask.getResult().url);

                checkSuccess(uploadTask.getResult().url);
            }

            @Override
            public void onUploadCancelled(UploadTask uploadTask) {
                if (TTKVodConfig.isDebug()) {
                    Log.e(TAG, "---上传取消---");
                }
            }
        };

        return listener;
    }

    //3.检查是否上传完成
    private void checkSuccess(String url) {
        // Returns early while any item other than an add slot still has id 0; e.g. [1, 0, -1]
        // waits and [1, 1, -1] fires. The URL passed on is only the one from the upload that
        // finished last.
        for (ImagePath imagePath : pathList) {
            if (imagePath.getId() != -1) {
                if (imagePath.getId() == 0) {
                    return;
                }
            }
        }

        //执行回调
        if (mOnUploadFileListener != null) {
            mOnUploadFileListener.onUploadComplete(url);
        }
    }

    public static String getImageSpaceName(int type) {
        String imageSpaceName;
        // The date folder comes from the current time in seconds formatted as yyyyMM/dd, so
        // COMMENT gives /comment/yyyyMM/dd/.
        String dateName = ComputingTime.getInitTime("yyyyMM/dd", (int) (System.currentTimeMillis() / 1000));

        switch (type) {
            case COMMENT: //评论图片
                imageSpaceName = "/comment/" + dateName + "/";
                break;
            case GIF:
                String gifSpaceName = "/gif/" + dateName + "/";
            default:
                imageSpaceName = "/comment/" + dateName + "/";
        }

        return imageSpaceName;
    }

    public interface OnUploadFileListener {

        void onUploadComplete(String url);

        void onUploadFailed();

        void onUploadLoading(UploadTask uploadTask);
    }
}

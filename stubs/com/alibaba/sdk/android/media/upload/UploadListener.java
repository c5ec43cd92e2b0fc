/*
 * Stand-in for the Alibaba media (Wantu) Android SDK interface com.alibaba.sdk.android.media.upload.UploadListener:
 * upload progress and outcome, delivered on the main thread. BaseUploadListener does nothing on each,
 * for callers that override only some.
 */
package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.utils.FailReason;

public interface UploadListener {
    void onUploading(UploadTask task);

    void onUploadFailed(UploadTask task, FailReason failReason);

    void onUploadComplete(UploadTask task);

    void onUploadCancelled(UploadTask task);

    abstract class BaseUploadListener implements UploadListener {
        @Override
        public void onUploading(UploadTask task) {
        }

        @Override
        public void onUploadFailed(UploadTask task, FailReason failReason) {
        }

        @Override
        public void onUploadComplete(UploadTask task) {
        }

        @Override
        public void onUploadCancelled(UploadTask task) {
        }
    }
}

/*
 * Stand-in for the Alibaba media server SDK interface com.alibaba.media.manage.ManageClient: the
 * resource management calls DefaultManageClient implements.
 */
package com.alibaba.media.manage;

import com.alibaba.media.MediaDir;
import com.alibaba.media.MediaFile;
import com.alibaba.media.MultiScanResult;
import com.alibaba.media.Result;
import com.alibaba.media.common.PagedList;

public interface ManageClient {
    Result<Boolean> existsFile(String dir, String name);

    Result<PagedList<MediaFile>> listFiles(String dir, int page, int pageSize);

    Result<MediaFile> getFile(String dir, String name);

    Result<Void> deleteFile(String dir, String name);

    Result<Void> createDir(String dir);

    Result<Boolean> existsDir(String dir);

    Result<PagedList<MediaDir>> listDirs(String dir, int page, int pageSize);

    Result<Void> deleteDir(String dir);

    Result<String> mediaEncode(MediaEncodeRequest request);

    Result<MediaEncodeTask> getMediaEncodeResult(String mediaEncodeTaskId);

    Result<MultiScanResult> scanPorn(FileResource... fileResources);

    Result<MultiScanResult> scanAdvertising(FileResource... fileResources);

    Result<MultiScanResult> scanPorn(GlobalFileResource... fileResources);

    Result<MultiScanResult> scanAdvertising(GlobalFileResource... fileResources);

    Result<Void> feedBack(PornFeedback... pornFeedback);

    Result<String> snapshot(SnapshotRequest request);

    Result<Void> getSnapshotResult(String taskId);

    Result<Void> fetch(String from, GlobalFileResource to);

    Result<Void> asyncFetch(String from, GlobalFileResource to);

    Result<String> generateSignedUrl(String domain, String uri, String signedKey, Long expired);
}

package com.lorvinex.entity.event;

import com.lorvinex.entity.Download;

import java.util.List;

/**
 * The references are final, but the list is stored as passed, not copied.
 */
public class DownloadEventMessage {
    public final String mAction;
    public final Download mDownload;
    public final List<Download> mDownloadList;

    /**
     * The only mutable field. The constructor leaves it at 0 until assigned.
     */
    public int mNewVideoId;

    /**
     * @param action action flag
     * @param download download entity
     * @param downloadList download list
     */
    public DownloadEventMessage(String action, Download download, List<Download> downloadList) {
        this.mAction = action;
        this.mDownload = download;
        this.mDownloadList = downloadList;
    }
}

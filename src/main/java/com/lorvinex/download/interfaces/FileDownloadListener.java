/*
 * Callback for one file download, reporting its path or a failure.
 */
package com.lorvinex.download.interfaces;

public interface FileDownloadListener {

	void onSucceed(String path);

	void onFailed();
}

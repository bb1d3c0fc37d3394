/*
 * Starts a download for a path, or reports that it was canceled.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface S3DownloadListener {
    void startDownload(String path);
    void onDownloadCanceled();
}

// Stand-in for ThinDownloadManager's DownloadStatusListener (com.mani:ThinDownloadManager, not served): told on the
// main looper of a download's progress, completion and failure.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}

// Stand-in for ThinDownloadManager's DefaultRetryPolicy (com.mani:ThinDownloadManager, not served): a 5 s connect/read
// timeout and one retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {

    final int timeoutMs = 5000;
    final int maxRetries = 1;
}

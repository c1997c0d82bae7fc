// Stand-in for ThinDownloadManager (com.mani:ThinDownloadManager, not served): downloads each request's URI to its
// destination file on a worker thread with HttpURLConnection and reports progress, completion and failure to the
// request's listener on the main looper. A cancelled download stops, its partial file is removed and nothing is
// reported.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Failures report the HTTP status as errorCode, or 0 after an I/O error, whereas the library
 * passes its own DownloadManager error constants.
 */
public class ThinDownloadManager {

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();

    public int add(final DownloadRequest request) {
        request.id = nextId.getAndIncrement();
        running.put(request.id, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
                running.remove(request.id);
            }
        });
        return request.id;
    }

    public void cancel(int id) {
        DownloadRequest request = running.remove(id);
        if (request != null) {
            request.cancelled = true;
        }
    }

    private void download(final DownloadRequest request) {
        File file = new File(request.destinationUri.getPath());
        String error = null;
        int errorCode = 0;
        boolean written = false;
        for (int attempt = 0; attempt <= request.retryPolicy.maxRetries && !request.cancelled; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                connection.setConnectTimeout(request.retryPolicy.timeoutMs);
                connection.setReadTimeout(request.retryPolicy.timeoutMs);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    errorCode = code;
                    error = "HTTP " + code;
                    continue;
                }
                long total = connection.getContentLengthLong();
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                written = true;
                long done = 0;
                int lastProgress = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (request.cancelled) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            final long totalBytes = total;
                            final long doneBytes = done;
                            final int percent = progress;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    request.listener.onProgress(request.id, totalBytes, doneBytes, percent);
                                }
                            });
                        }
                    }
                }
                if (request.cancelled) {
                    file.delete();
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.listener.onDownloadComplete(request.id);
                    }
                });
                return;
            } catch (IOException e) {
                errorCode = 0;
                error = e.toString();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        if (written) {
            file.delete();
        }
        if (request.cancelled) {
            return;
        }
        final int failedCode = errorCode;
        final String failedMessage = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadFailed(request.id, failedCode, failedMessage);
            }
        });
    }
}

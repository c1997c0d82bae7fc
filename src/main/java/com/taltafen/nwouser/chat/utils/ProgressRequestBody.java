/*
 * An OkHttp RequestBody that streams a File in 2048-byte chunks and turns the bytes written into a
 * percentage for the listener. Each update carries the MessageModel given at construction and the
 * Call set later through setCallObject. contentLength reports the file size. writeTo posts
 * onProgressUpdate while writing, then onFinish after the last chunk, or onError if reading or
 * writing fails.
 */
package com.taltafen.nwouser.chat.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.taltafen.nwouser.chat.model.MessageModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import retrofit2.Call;

/**
 * A file upload body that reports the percentage written to its UploadCallbacks on the main thread,
 * up to 99: 100 is the server's answer.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private File mFile;
    private UploadCallbacks mListener;
    private MediaType mMediaType;
    private MessageModel mMessageModel;
    private Call<JsonElement> mCall;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage, MessageModel messageModel, Call<JsonElement> call);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(File file, UploadCallbacks listener, MediaType mediaType, MessageModel messageModel) {
        mFile = file;
        mListener = listener;
        mMediaType = mediaType;
        mMessageModel = messageModel;
    }

    /**
     * Call this before the upload runs, since the progress callbacks read mCall when they run;
     * until then they receive null.
     */
    public void setCallObject(Call<JsonElement> call) {
        mCall = call;
    }

    @Override
    public MediaType contentType() {
        return mMediaType;
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long uploaded = 0;
        Handler handler = new Handler(Looper.getMainLooper());
        FileInputStream in = new FileInputStream(mFile);
        try {
            int read;
            int lastPercentage = -1;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // The math is done in long before the cast. For a 10,000-byte file the first chunk
                // gives 99 * 2048 / 10000 = 20, and the last chunk reaches 99. An empty file reads
                // -1 at once, so the division never runs.
                final int percentage = (int) (99 * uploaded / fileLength);
                // Posts only when the whole-number percentage changes, so a large file does not
                // flood the main thread with repeats.
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onProgressUpdate(percentage, mMessageModel, mCall);
                        }
                    });
                }
            }
        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError();
                }
            });
            // Rethrown after posting onError so that OkHttp still fails the call, and onFinish is
            // never posted.
            throw e;
        } finally {
            in.close();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFinish();
            }
        });
    }
}

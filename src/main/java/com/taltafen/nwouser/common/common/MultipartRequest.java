/*
 * Builds a Volley POST whose multipart/form-data body is assembled in memory: each non-null
 * parameter becomes a UTF-8 text part, then the optional file becomes one part whose content type
 * follows the message type. The boundary field feeds both the Content-Type header and the body
 * separators, so the two stay in step. The answer is decoded with the charset from the response
 * headers and parsed as a single JSON object for the listener; an unreadable or non-JSON answer
 * becomes a ParseError for the error listener.
 */
package com.taltafen.nwouser.common.common;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart POST: every parameter as a text part and the file (if any) as the "doc_file" part,
 * the same part name the Retrofit uploads use.
 */
public class MultipartRequest extends Request<JSONObject> {

    private static final String FILE_PART_NAME = "doc_file";
    /**
     * Fixed from the current time when the request is made; getBodyContentType and getBody both
     * read it, so the header names the same separator the body uses.
     */
    private final String boundary = "----nwouser" + System.currentTimeMillis();
    private final Response.Listener<JSONObject> mListener;
    private final File mFile;
    private final HashMap<String, String> mParams;
    private final Map<String, String> mHeaders;
    private final String mMessageType;

    public MultipartRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                            File file, HashMap<String, String> params, Map<String, String> headers,
                            String messageType, Context context, long fileLength) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFile = file;
        mParams = params;
        mHeaders = headers;
        mMessageType = messageType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Part order follows the HashMap's iteration, so it is not fixed; null values are left
            // out rather than sent as empty parts.
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (entry.getValue() == null)
                    continue;
                bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                bos.write(entry.getValue().getBytes("UTF-8"));
                bos.write("\r\n".getBytes("UTF-8"));
            }
            if (mFile != null) {
                // The part's filename is the file's own name, and the whole file is read into
                // memory, so the body grows with the file.
                bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + FILE_PART_NAME
                        + "\"; filename=\"" + mFile.getName() + "\"\r\nContent-Type: " + contentType()
                        + "\r\n\r\n").getBytes("UTF-8"));
                bos.write(FileUtils.readFileToByteArray(mFile));
                bos.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter carries two trailing dashes and is written even when there are
            // no parts at all.
            bos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so any read failure, such as a missing
            // file, is wrapped in that type.
            throw new AuthFailureError("Unable to read " + mFile, e);
        }
        return bos.toByteArray();
    }

    private String contentType() {
        if ("image".equals(mMessageType) || "gif".equals(mMessageType))
            return "image/*";
        if ("video".equals(mMessageType))
            return "video/*";
        if ("audio".equals(mMessageType))
            return "audio/*";
        return "application/*";
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the Content-Type header, falling back to utf-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}

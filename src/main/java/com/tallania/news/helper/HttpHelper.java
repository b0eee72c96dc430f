package com.tallania.news.helper;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.fenvedor.library.net.FlashHttp;

/**
 * Runs one request off the UI thread and hands the answer to the listener on the UI thread.
 * With neither params nor files it is a GET, with params only a url-encoded POST, and with files
 * a multipart POST carrying params as text parts. One instance serves one request.
 */
public class HttpHelper extends AsyncTask<String, Void, String> {

    public interface HttpListener {
        /**
         * @param cmd      the cmd given to the constructor
         * @param json     the response body, "" when there is none
         * @param code     the transport result: HTTP status, or -1/-2/-3 (0 for a failed upload)
         * @param position the position given to the constructor
         */
        void onHttpFinished(String cmd, String json, int code, int position);
    }

    private final String mCmd;
    private final HttpListener mListener;
    private final List<NameValuePair> mParams;
    private final FlashHttp.FileInfo[] mFiles;
    private final int mPosition;
    private final FlashHttp mHttp = new FlashHttp();
    private int mCode = -1;

    public HttpHelper(String cmd, HttpListener listener, List<NameValuePair> params,
                      FlashHttp.FileInfo[] files, int position) {
        mCmd = cmd;
        mListener = listener;
        mParams = params;
        mFiles = files;
        mPosition = position;
    }

    /**
     * Starts the request. Requests run one after the other and are answered in the order they
     * are sent.
     */
    public void request(String url) {
        execute(url);
    }

    /**
     * Cancels the task and aborts the transfer in progress; the listener is not called.
     */
    public void cancel() {
        cancel(true);
        mHttp.cancel();
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls[0];
        StringBuilder body = new StringBuilder();
        if (mFiles != null) {
            List<NameValuePair> params = mParams != null ? mParams : new ArrayList<NameValuePair>();
            mCode = mHttp.postByHttpClient(url, params, mFiles, body);
        } else if (mParams != null) {
            mCode = mHttp.post(url, mParams, body);
        } else {
            mCode = mHttp.get(url, body);
        }
        return body.toString();
    }

    /** Not called after cancel (AsyncTask calls onCancelled instead). */
    @Override
    protected void onPostExecute(String body) {
        if (mListener != null && !isCancelled()) {
            mListener.onHttpFinished(mCmd, body != null ? body : "", mCode, mPosition);
        }
    }
}

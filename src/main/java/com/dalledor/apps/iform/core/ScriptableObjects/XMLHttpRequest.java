/*
 * A Rhino object that gives scripts a blocking form of XMLHttpRequest. open creates an
 * HttpsURLConnection for https URLs, or a plain HttpURLConnection otherwise, and sets the method.
 * setRequestHeader applies to that connection. send writes an optional body and reads the reply on
 * a worker thread, then waits for it. responseText returns the stored reply. Calls must run in the
 * order open, setRequestHeader, send, then a read of responseText.
 */
package com.dalledor.apps.iform.core.ScriptableObjects;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class XMLHttpRequest extends ScriptableObject {

    private static final long serialVersionUID = 2132823489286588L;
    private static final String TAG = "XMLHttpRequest";
    private boolean mIsHttps = false;
    private HttpsURLConnection mHttpsURLConnection;
    private HttpURLConnection mHttpURLConnection;

    /**
     * Holds the last reply body, or null after a failed or unopened send.
     */
    private String response; // = responseText property

    @Override
    public String getClassName() {
        return TAG;
    }

    @JSFunction
    public void open(String methodType, String strUrl, boolean async, String user, String password) {
        // A failed open leaves no connection, so send cannot reuse the previous one.
        mHttpsURLConnection = null;
        mHttpURLConnection = null;
        try {

            URL url = new URL(strUrl);
            // Picks which connection field is filled, and send reads the same flag to choose it.
            mIsHttps = "https".equals(url.getProtocol());

            if (mIsHttps) {
                mHttpsURLConnection = (HttpsURLConnection) url.openConnection();
                mHttpsURLConnection.setRequestMethod(methodType);
            } else {
                mHttpURLConnection = (HttpURLConnection) url.openConnection();
                mHttpURLConnection.setRequestMethod(methodType);
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (ProtocolException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @JSGetter("responseText")
    public String responseText() {
        String responseText = "";
        responseText = "responseText: " + response;
        return this.response;
    }

    @JSFunction
    public void send(String str) {

        // The request runs on a new thread to keep network I/O off the caller's thread. join makes
        // send return only after the response is stored.
        Thread t1 = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = mIsHttps ? mHttpsURLConnection : mHttpURLConnection;
                if (connection == null) {
                    Log.e(TAG, "send called without an open connection");
                    response = null;
                    return;
                }
                try {
                    // A script's send() without a body passes "undefined".
                    if (str != null && !"undefined".equals(str)) {
                        connection.setDoOutput(true);
                        OutputStream os = connection.getOutputStream();
                        os.write(str.getBytes("UTF-8"));
                        os.close();
                    }
                    InputStream is = connection.getInputStream();
                    InputStreamReader reader = new InputStreamReader(is);
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    StringBuilder builder = new StringBuilder();
                    String output;
                    // readLine drops line endings, so a body of a, newline, b is stored as ab.
                    while ((output = bufferedReader.readLine()) != null) {
                        builder.append(output);
                    }
                    response = builder.toString();

                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    // Any IOException, including error statuses that make getInputStream throw,
                    // leaves response null.
                    response = null;
                } finally {
                    // The connection is disconnected after every send, so each request needs a new
                    // open.
                    connection.disconnect();
                }
            }
        });

        t1.start();
        try {
            t1.join();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    @JSFunction("setRequestHeader")
    public void setRequestHeader(String loc, String content) {
        // Must follow a successful open and come before send, while the connection is still
        // unsent.
        if (mIsHttps) {
            mHttpsURLConnection.setRequestProperty(loc, content);
        } else {
            mHttpURLConnection.setRequestProperty(loc, content);
        }
    }
}

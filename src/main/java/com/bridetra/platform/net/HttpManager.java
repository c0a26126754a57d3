/*
 * Runs each request on a new thread. It checks connectivity, POSTs the JSON as UTF-8, reads the
 * whole reply and fails on a non-zero errorcode; otherwise it hands the body and tag to
 * ResponseParser. Every outcome is posted through the main-looper handler, so callbacks run on the
 * UI thread, and the tag also serves as the request id.
 */
package com.bridetra.platform.net;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.model.RequestResult;
import com.bridetra.platform.network.NetworkInfo2;
import com.bridetra.platform.request.ResponseParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 平台的请求: JSON 正文 POST 到地址, 回复 {"errorcode":0,"errordesc":"",...} 按编号解析,
 * 结果在主线程回调
 */
public class HttpManager {

    public static final int ERROR_TIME_OUT = 504;
    public static final int ERROR_NETWORK = 1001;
    public static final int ERROR_OTHER = 1002;
    private static final int TIME_OUT = 15000;

    private static final HttpManager instance = new HttpManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HttpManager getInstance() {
        return instance;
    }

    public void sendRequest(final String url, final int tag, final String json, final HttpCallback callback) {
        new Thread() {
            public void run() {
                // Checked before any connection is opened; with no connected active network the
                // callback gets 1001.
                if (!NetworkInfo2.isNetworkAvailable()) {
                    fail(callback, tag, ERROR_NETWORK, "network unavailable");
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(json.getBytes("UTF-8"));
                    os.close();
                    // getInputStream throws an IOException for HTTP error statuses, so a 4xx or
                    // 5xx reply lands in the network-error branch with code 1001.
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = is.read(buf)) != -1;) {
                        bos.write(buf, 0, n);
                    }
                    is.close();
                    final String body = bos.toString("UTF-8");
                    JSONObject reply = new JSONObject(body);
                    // A missing errorcode counts as 0, so such a reply is a success; for example
                    // {"errorcode":1004,"errordesc":"x"} goes to onFailure with 1004 and message
                    // x.
                    int code = reply.optInt("errorcode", 0);
                    if (code != 0) {
                        fail(callback, tag, code, reply.optString("errordesc"));
                        return;
                    }
                    final RequestResult result = ResponseParser.parse(tag, body);
                    handler.post(new Runnable() {
                        public void run() {
                            // onResponse comes before onSuccess; status 200 is set here, not read
                            // from the connection.
                            callback.onResponse(new HttpCallback.HttpResponse2(200, body), tag);
                            callback.onSuccess(tag, result, tag);
                        }
                    });
                } catch (SocketTimeoutException e) {
                    // This catch comes before the one for IOException, its superclass, so a
                    // timeout reports 504 rather than 1001.
                    fail(callback, tag, ERROR_TIME_OUT, e.toString());
                } catch (java.io.IOException e) {
                    fail(callback, tag, ERROR_NETWORK, e.toString());
                } catch (Exception e) {
                    // Covers a JSONException from a non-JSON body and any parser error, both
                    // reported as 1002.
                    fail(callback, tag, ERROR_OTHER, e.toString());
                }
            }
        }.start();
    }

    private void fail(final HttpCallback callback, final int tag, final int code, final String message) {
        handler.post(new Runnable() {
            public void run() {
                callback.onFailure(tag, tag, code, message);
            }
        });
    }
}

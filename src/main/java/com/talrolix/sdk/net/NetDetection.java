/*
 * Probes a URL with one GET request on a new background thread, then tells the listener whether it
 * answered with HTTP 200. Every other outcome ends in onFailed, including a timeout, any other
 * status code and any exception.
 */
package com.talrolix.sdk.net;

import com.talrolix.sdk.uitl.CrzyLog;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NetDetection {

    public interface IRequestListner {
        void onSuccess();

        void onFailed();
    }

    /**
     * Returns at once. The listener is called later on the worker thread, not on the caller's
     * thread, so UI work inside the callbacks must be posted back. A null listener is allowed and
     * simply gets no callback.
     */
    public void httpCall(final String url, final IRequestListner iRequestListner) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL cpUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) cpUrl.openConnection();
                    conn.setRequestMethod("GET");
                    // Both timeouts are 500 ms, so a host that is slow but reachable still counts
                    // as unreachable.
                    conn.setConnectTimeout(500);//超过500毫秒就认为连不上
                    conn.setReadTimeout(500);
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    CrzyLog.d("NetDetection", "code = " + code);
                    // Only 200 counts as success; for example, a 204 or a 404 goes to onFailed.
                    if (code == HttpURLConnection.HTTP_OK) {
                        if (iRequestListner != null) {
                            iRequestListner.onSuccess();
                        }
                    } else{
                        if (iRequestListner != null) {
                            iRequestListner.onFailed();
                        }
                    }

                } catch (SocketTimeoutException e) {
                    CrzyLog.d("NetDetection", "SocketTimeoutException");
                    if (iRequestListner != null) {
                        iRequestListner.onFailed();
                    }
                } catch (ConnectException e) {
                    CrzyLog.d("NetDetection", "ConnectException");
                    if (iRequestListner != null) {
                        iRequestListner.onFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (iRequestListner != null) {
                        iRequestListner.onFailed();
                    }
                }
            }
        }).start();
    }

}

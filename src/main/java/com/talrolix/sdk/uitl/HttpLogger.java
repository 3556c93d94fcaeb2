/*
 * Writes OkHttp's request and reply log lines to the SDK log.
 */
package com.talrolix.sdk.uitl;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        CrzyLog.d("HttpLogger", message);
    }
}

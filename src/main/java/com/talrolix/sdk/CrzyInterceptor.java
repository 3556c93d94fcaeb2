/*
 * Passes each request on to the chain. When the reply code equals HTTP 401 and the reply body text
 * contains "-2", it closes the mission page, logs out and starts a new login, then returns the
 * reply.
 */
package com.talrolix.sdk;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

final class CrzyInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Peeked, so the caller still gets the reply with its body unread.
            String result = response.peekBody(Long.MAX_VALUE).string();
            if (result.contains("-2")) {
                TalroLixSDKClient.getInstanceInternal().closeMissionPage();
                TalroLixSDKClient.getInstanceInternal().logout();
                TalroLixSDKClient.getInstanceInternal().login();
            }
        }
        return response;
    }

}

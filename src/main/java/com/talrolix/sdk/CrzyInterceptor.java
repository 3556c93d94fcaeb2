/*
 * Passes each request on to the chain. When the reply code equals HTTP 401 and the reply body text
 * contains "-2", it closes the mission page, logs out and starts a new login, then returns the
 * reply.
 */
package com.talrolix.sdk;

import g.c0;
import g.u;

import java.io.IOException;
import java.net.HttpURLConnection;

final class CrzyInterceptor implements u {

    @Override
    public c0 intercept(u.a_2 chain) throws IOException {
        c0 response = chain.c(chain.request());
        if (response.c() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            String result = response.a().string();
            if (result.contains("-2")) {
                TalroLixSDKClient.getInstanceInternal().closeMissionPage();
                TalroLixSDKClient.getInstanceInternal().logout();
                TalroLixSDKClient.getInstanceInternal().login();
            }
        }
        return response;
    }

}

/*
 * Checks the headers that CrzyUtils.createHeader builds. With a saved user and device uuid, the
 * guest check TalroLixSDKClient sends to the scripted server carries a Bearer token and the uuid
 * but no sign. A header built with no token and no uuid holds only the MD5 sign of the body.
 */
package com.talrolix.sdk.uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.talrolix.sdk.SdkTestSupport;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CrzyUtilsHeaderTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startScriptedServer();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.stopScriptedServer(server);
    }

    @Test
    public void guestCheckCarriesTheAccessTokenAndDeviceUuid() throws Exception {
        AccountManager.getInstance().saveUser(new User("ann", 42L, "token-1", "refresh-1"));
        AccountManager.getInstance().saveUUid("device-uuid");
        // One queued reply, answering the single guest-check request.
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"result\":{\"isGuest\":false}}"));

        TalroLixSDKClient.getInstance().checkGuest(false, null);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/gameflaskapi/api/v1/account/management", request.getPath());
        assertEquals("Bearer token-1", request.getHeader("Authorization"));
        assertEquals("device-uuid", request.getHeader("uuid"));
        // checkGuest passes an empty body, which adds no signature.
        assertEquals(null, request.getHeader("sign"));
    }

    @Test
    public void headerWithoutTokenOrUuidCarriesOnlyTheBodySignature() {
        Map<String, String> header = CrzyUtils.createHeader(null, "abc");
        assertEquals(1, header.size());
        // The lowercase hex MD5 of "abc", so sign is the digest of the body.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", header.get("sign"));
        // An empty token adds no Authorization header, the same as the null token above.
        assertFalse(CrzyUtils.createHeader("", null).containsKey("Authorization"));
    }
}

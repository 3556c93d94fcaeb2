/*
 * verify splits the token and decodes its header and payload on the caller's thread, and rejects a
 * bad shape or bad claims there at once. Only a token that passes those checks reaches the worker
 * thread, which fetches the key set, rebuilds the RSA key for the token's kid, checks the
 * signature and reports the email claim if there is one. So onFailed can run on the caller's
 * thread or on the worker, while either onSuccess always runs on the worker. Nothing is cached:
 * each call fetches the certificates again.
 */
package com.talrolix.sdk.huawei.account;

import android.text.TextUtils;
import android.util.Base64;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.uitl.CrzyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * Checks a HUAWEI ID token (a JWT signed with RS256): its issuer must be Constant.ID_TOKEN_ISSUE,
 * its audience Constant.HW_CLIENT_ID, it must not have expired, and its signature must verify
 * with the key of its "kid" among the certificates at Constant.CERT_URL. The claims are checked
 * first; the certificates are then fetched on a worker thread. Any failure, certificates that
 * can't be fetched included, ends in onFailed.
 */
public class IDTokenParser {

    private static final String TAG = "IDTokenParser";
    /**
     * Bounds connecting and each read separately, so one fetch can take longer than 10 s in total
     * before it fails.
     */
    private static final int TIMEOUT_MS = 10000;

    public void verify(final String idToken, final ICallBack callBack) {
        // A null token becomes an empty array, so it fails the length check below instead of
        // throwing. split drops trailing empty pieces: "a.b." yields 2 parts and is rejected.
        final String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        final JSONObject header;
        final JSONObject payload;
        try {
            if (parts.length != 3) {
                // Thrown as a JSONException so that a wrong shape takes the same catch path as
                // unreadable JSON.
                throw new JSONException("not a JWT");
            }
            // Base64.decode throws IllegalArgumentException on bad input; the catch below handles
            // it.
            header = new JSONObject(decodeText(parts[0]));
            payload = new JSONObject(decodeText(parts[1]));
        } catch (JSONException | IllegalArgumentException e) {
            CrzyLog.i(TAG, "id token unreadable: " + e.getMessage());
            callBack.onFailed();
            return;
        }
        // exp is in seconds and is scaled to milliseconds to compare with the clock. A missing or
        // non-numeric exp reads as 0 and is rejected. Any alg other than RS256 fails here, before
        // the network is used.
        if (!"RS256".equals(header.optString("alg"))
                || !Constant.ID_TOKEN_ISSUE.equals(payload.optString("iss"))
                || !audienceMatches(payload.opt("aud"))
                || payload.optLong("exp") * 1000L < System.currentTimeMillis()) {
            CrzyLog.i(TAG, "id token claims rejected");
            callBack.onFailed();
            return;
        }
        // The certificate fetch is network I/O, which Android forbids on the main thread.
        // Callbacks from here run on this worker thread, so UI work in them must be posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing kid becomes "", matches no key, and fetchKey throws, which ends in
                    // onFailed.
                    PublicKey key = fetchKey(header.optString("kid"));
                    Signature signature = Signature.getInstance("SHA256withRSA");
                    signature.initVerify(key);
                    // The signature covers the header and payload as the raw base64url text joined
                    // by '.', not the decoded JSON.
                    signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
                    if (!signature.verify(decode(parts[2]))) {
                        callBack.onFailed();
                        return;
                    }
                    // optString returns "" when there is no email claim, which selects the
                    // no-argument onSuccess.
                    String email = payload.optString("email");
                    if (TextUtils.isEmpty(email)) {
                        callBack.onSuccess();
                    } else {
                        callBack.onSuccess(email);
                    }
                } catch (Exception e) {
                    // Network, JSON and crypto errors all end up here.
                    CrzyLog.i(TAG, "id token signature not verified: " + e);
                    callBack.onFailed();
                }
            }
        }).start();
    }

    /**
     * aud may be a single value or an array; an array passes if any element equals the client id,
     * and a missing aud (null) fails.
     */
    private static boolean audienceMatches(Object aud) {
        if (aud instanceof JSONArray) {
            JSONArray audiences = (JSONArray) aud;
            for (int i = 0; i < audiences.length(); i++) {
                if (audiences.optString(i).equals(Constant.HW_CLIENT_ID)) {
                    return true;
                }
            }
            return false;
        }
        return aud != null && String.valueOf(aud).equals(Constant.HW_CLIENT_ID);
    }

    /**
     * The RSA key with the given id among the certificates (a JWK set) at Constant.CERT_URL.
     */
    private static PublicKey fetchKey(String kid) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.CERT_URL).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        String body;
        try {
            // Any status other than 200 fails the whole verification.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("certificates answered " + connection.getResponseCode());
            }
            body = readAll(connection.getInputStream());
        } finally {
            // Runs only after the body has been read, because the stream belongs to the
            // connection.
            connection.disconnect();
        }
        // Expects a JWK set shaped as {"keys":[...]}; if "keys" is missing, getJSONArray throws.
        JSONArray keys = new JSONObject(body).getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++) {
            JSONObject jwk = keys.getJSONObject(i);
            if (kid.equals(jwk.optString("kid"))) {
                // The signum 1 reads n and e as unsigned big-endian numbers, so a set high bit
                // doesn't make them negative; the bytes 01 00 01 give 65537.
                RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, decode(jwk.getString("n"))),
                        new BigInteger(1, decode(jwk.getString("e"))));
                return KeyFactory.getInstance("RSA").generatePublic(spec);
            }
        }
        throw new IOException("no certificate for kid " + kid);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and with a non-empty buffer it never
            // returns 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] decode(String base64Url) {
        // JWT segments use the URL-safe alphabet and leave out '=' padding, so both flags are
        // needed.
        return Base64.decode(base64Url, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String decodeText(String base64Url) {
        return new String(decode(base64Url), StandardCharsets.UTF_8);
    }
}

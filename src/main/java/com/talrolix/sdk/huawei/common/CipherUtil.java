package com.talrolix.sdk.huawei.common;

import android.text.TextUtils;
import android.util.Base64;

import com.talrolix.sdk.uitl.CrzyLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of HMS IAP purchase data.
 */
public class CipherUtil {

    private static final String TAG = "CipherUtil";
    private static final String SIGN_ALGORITHMS = "SHA256WithRSA";

    /**
     * True when sign is the SHA256WithRSA signature of content under the Base64 X.509 RSA public
     * key; false for anything else, an empty or unreadable key included.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            CrzyLog.e(TAG, "data, signature or public key is empty");
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            CrzyLog.e(TAG, "doCheck: " + e);
            return false;
        }
    }
}

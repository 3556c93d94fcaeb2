/*
 * Stand-in for HMS IAP's IapClient, a billing service that can't be had here. It answers unpaid:
 * the cashier takes no payment, so a purchase ends as cancelled (60000) and nothing is owned.
 * Product details come from the catalog file huawei-catalog.json on the class path (a JSON array
 * of {productId, priceType, productName, productDesc, price, microsPrice, currency}).
 * Only a test may set PAID to true; with it on, the cashier's answer is a paid purchase, signed
 * with a key made for this run, and owned until it is consumed.
 */
package com.huawei.hms.iap;

import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {

    public static final String CATALOG = "huawei-catalog.json";
    public static final String ACTION_PAY = "com.huawei.hms.iap.PAY";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_FAILED = -1;
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_PRODUCT_OWNED = 60051;
    public static final int ORDER_PRODUCT_NOT_OWNED = 60052;

    /**
     * Off: nobody pays. Only tests turn it on.
     */
    public static volatile boolean PAID = false;

    /**
     * Paid, unconsumed purchases of this run: purchase JSON to its signature.
     */
    private static final Map<String, String> owned = new LinkedHashMap<>();
    /**
     * The product whose cashier was opened last and has not answered yet.
     */
    private static String pendingProductId;
    private static KeyPair signingKey;

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        try {
            List<ProductInfo> products = new ArrayList<>();
            for (JSONObject item : readCatalog()) {
                if (req.getProductIds().contains(item.getString("productId"))
                        && item.optInt("priceType") == req.getPriceType()) {
                    products.add(toProductInfo(item));
                }
            }
            return Tasks.fromResult(new ProductInfoResult(products));
        } catch (IOException | JSONException e) {
            return Tasks.fromException(new IapApiException(new Status(ORDER_STATE_FAILED, null)));
        }
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        try {
            JSONObject product = findProduct(req.getProductId());
            if (product == null || product.optInt("priceType") != req.getPriceType()) {
                return Tasks.fromException(new IapApiException(new Status(ORDER_STATE_FAILED, null)));
            }
            synchronized (IapClient.class) {
                for (String purchase : owned.keySet()) {
                    if (req.getProductId().equals(new InAppPurchaseData(purchase).getProductId())) {
                        return Tasks.fromException(new IapApiException(new Status(ORDER_PRODUCT_OWNED, null)));
                    }
                }
                pendingProductId = req.getProductId();
            }
            Intent cashier = new Intent(ACTION_PAY).putExtra(EXTRA_PRODUCT_ID, req.getProductId());
            return Tasks.fromResult(new PurchaseIntentResult(new Status(ORDER_STATE_SUCCESS, cashier)));
        } catch (IOException | JSONException e) {
            return Tasks.fromException(new IapApiException(new Status(ORDER_STATE_FAILED, null)));
        }
    }

    /**
     * Reads the cashier's answer to the last purchase intent.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        // The data argument is never read, unlike HMS, which takes the outcome from the intent the
        // cashier returns; the answer here comes from pendingProductId, which this call clears, so
        // a second call with no new purchase intent gives cancelled.
        synchronized (IapClient.class) {
            String productId = pendingProductId;
            pendingProductId = null;
            if (!PAID || productId == null) {
                return new PurchaseResultInfo(ORDER_STATE_CANCEL, null, null);
            }
            try {
                JSONObject product = findProduct(productId);
                if (product == null) {
                    return new PurchaseResultInfo(ORDER_STATE_FAILED, null, null);
                }
                JSONObject purchase = new JSONObject();
                purchase.put("orderId", UUID.randomUUID().toString());
                purchase.put("purchaseToken", UUID.randomUUID().toString());
                purchase.put("productId", productId);
                purchase.put("productName", product.optString("productName"));
                purchase.put("price", product.optLong("microsPrice"));
                purchase.put("currency", product.optString("currency"));
                purchase.put("purchaseTime", System.currentTimeMillis());
                purchase.put("purchaseState", 0);
                String purchaseData = purchase.toString();
                String signature = sign(purchaseData);
                owned.put(purchaseData, signature);
                return new PurchaseResultInfo(ORDER_STATE_SUCCESS, purchaseData, signature);
            } catch (IOException | JSONException | GeneralSecurityException e) {
                return new PurchaseResultInfo(ORDER_STATE_FAILED, null, null);
            }
        }
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (IapClient.class) {
            for (String purchase : owned.keySet()) {
                try {
                    if (new InAppPurchaseData(purchase).getPurchaseToken().equals(req.getPurchaseToken())) {
                        owned.remove(purchase);
                        return Tasks.fromResult(new ConsumeOwnedPurchaseResult());
                    }
                } catch (JSONException e) {
                    // Only well-formed purchases are stored.
                }
            }
        }
        return Tasks.fromException(new IapApiException(new Status(ORDER_PRODUCT_NOT_OWNED, null)));
    }

    /**
     * This always succeeds in this stub, unlike HMS, where the call fails with an IapApiException
     * when no account is signed in or the region is not served.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Tasks.fromResult(new IsEnvReadyResult());
    }

    /**
     * The request is ignored, unlike HMS, which returns only purchases of the requested price
     * type; here every paid, unconsumed purchase of this run comes back in the order it was made.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (IapClient.class) {
            return Tasks.fromResult(new OwnedPurchasesResult(new ArrayList<>(owned.keySet()),
                    new ArrayList<>(owned.values())));
        }
    }

    private static List<JSONObject> readCatalog() throws IOException, JSONException {
        InputStream in = IapClient.class.getClassLoader().getResourceAsStream(CATALOG);
        if (in == null) {
            throw new IOException(CATALOG + " is not on the class path");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject findProduct(String productId) throws IOException, JSONException {
        for (JSONObject item : readCatalog()) {
            if (item.getString("productId").equals(productId)) {
                return item;
            }
        }
        return null;
    }

    private static ProductInfo toProductInfo(JSONObject item) throws JSONException {
        return new ProductInfo(item.getString("productId"), item.optString("productName"),
                item.optString("productDesc"), item.optString("price"), item.optLong("microsPrice"),
                item.optString("currency"));
    }

    /**
     * This uses one RSA key made the first time it is needed and held only in memory, unlike HMS,
     * whose purchase signatures verify against the app's IAP public key; these verify only against
     * this key's own public half.
     */
    private static String sign(String content) throws GeneralSecurityException {
        if (signingKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKey = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initSign(signingKey.getPrivate());
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}

/*
 * Persistent record of purchases that are paid but not yet confirmed by the server, as
 * "userId|purchaseToken|orderNo" entries, and of the order number waiting on each sku.
 */
package com.talrolix.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrolix.sdk.TalroLixApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * One process-wide instance that holds nothing in memory: every method reads or writes the
 * SharedPreferences file through the application context, so values survive a new process. Only
 * the order-number methods are synchronized.
 */
public class PurchaseInfoStorage {
    private static final String SP_NAME = "crzy_purchase_info";
    private static final String KEY_ORDER_NOS = "purchase_order_nos";
    private static final String KEY_PROCESS_PREFIX = "purchase_process_";

    private static PurchaseInfoStorage instance;

    public static synchronized PurchaseInfoStorage getInstance() {
        if (instance == null) {
            instance = new PurchaseInfoStorage();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return TalroLixApplication.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void savePurchaseOrderNos(String entry) {
        // getStringSet's returned set must not be edited in place, so it is copied, changed and
        // written back whole. Holding the lock makes two concurrent add or remove calls unable to
        // overwrite each other's change, and adding an entry that is already there leaves the set
        // as it was.
        Set<String> set = new HashSet<>(sp().getStringSet(KEY_ORDER_NOS, new HashSet<String>()));
        set.add(entry);
        sp().edit().putStringSet(KEY_ORDER_NOS, set).commit();
    }

    public synchronized void removeSingle(String entry) {
        Set<String> set = new HashSet<>(sp().getStringSet(KEY_ORDER_NOS, new HashSet<String>()));
        // Removing an entry that is not stored still writes the unchanged set back.
        set.remove(entry);
        sp().edit().putStringSet(KEY_ORDER_NOS, set).commit();
    }

    /**
     * The entries stored for this user.
     */
    public synchronized Set<String> getPurchaseOrderNos(long userId) {
        Set<String> result = new HashSet<>();
        for (String entry : sp().getStringSet(KEY_ORDER_NOS, new HashSet<String>())) {
            // The match includes the "|", so user 12 does not pick up an entry starting "123|".
            // The result is a new set, empty when nothing matches.
            if (entry.startsWith(userId + "|")) {
                result.add(entry);
            }
        }
        return result;
    }

    public void addPurchaseProcessStatus(String skuId, String orderNo) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException is only logged, and the empty object is then saved as "{}".
            jsonObject.put("order_no", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One key per sku, so a second purchase of the same sku replaces the order number saved
        // for the first.
        sp().edit().putString(KEY_PROCESS_PREFIX + skuId, jsonObject.toString()).commit();
    }

    /**
     * Returns and forgets the JSON saved for the sku; "{}" when nothing is saved.
     */
    public String removePurchaseProcessStatus(String productId) {
        // The read and the remove are two separate steps outside any lock; a second call for the
        // same sku returns "{}".
        String json = sp().getString(KEY_PROCESS_PREFIX + productId, "{}");
        sp().edit().remove(KEY_PROCESS_PREFIX + productId).commit();
        return json;
    }
}

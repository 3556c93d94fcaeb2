/*
 * Checks that AccountManager and PurchaseInfoStorage keep their data in storage rather than only
 * in memory. Each AccountManager test saves through one instance, clears the private static
 * instance field by reflection, and reads back through the new instance that getInstance then
 * builds. The signed-in test expects every saved value back; the signed-out test expects an empty
 * user and defaults. The purchase test checks pending order entries per user and the one-shot
 * status record kept per product id.
 */
package com.talrolix.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrolix.sdk.uitl.LanguageType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    /**
     * Clears AccountManager's private static instance so the next getInstance builds a new object,
     * which can only answer from what was saved; if the field named instance ever goes away,
     * getDeclaredField throws and each test using this fails.
     */
    private static void dropInstance() throws Exception {
        Field field = AccountManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void signedInUserAndSettingsSurviveANewInstance() throws Exception {
        User user = new User("ann", 42L, "token-1", "refresh-1");
        user.setSignInToken("sign-1");
        user.setDefaultGameUserId(7);
        AccountManager.getInstance().saveUser(user);
        AccountManager.getInstance().saveUUid("device-uuid");
        AccountManager.getInstance().saveSDKLanguage(LanguageType.ENGLISH.getLanguage());
        AccountManager.getInstance().saveLanguageType(2);
        AccountManager.getInstance().saveMissionAppList(Collections.singleton("{\"packageId\":\"a.b\"}"));
        AccountManager.getInstance().saveSecondLoginTime("firstTimeCameIn", 2);

        dropInstance();

        AccountManager accountManager = AccountManager.getInstance();
        User read = accountManager.getUser();
        assertEquals("token-1", read.getAccessToken());
        assertEquals("sign-1", read.getSignInToken());
        assertEquals(42L, read.getUserId());
        assertEquals(7L, read.getDefaultGameUserId());
        // A saved user holding an access token counts as verified after the reload.
        assertTrue(accountManager.isVerifySuccessed());
        assertEquals("device-uuid", accountManager.getUUid());
        assertEquals(LanguageType.ENGLISH.getLanguage(), accountManager.getSDKLanguage());
        assertEquals(2, accountManager.getLanguageType());
        assertEquals(Collections.singleton("{\"packageId\":\"a.b\"}"), accountManager.getMissionAppList());
        assertEquals(2, accountManager.getSecondLoginTime("firstTimeCameIn"));
    }

    @Test
    public void signedOutStoreGivesEmptyUserAndDefaults() throws Exception {
        AccountManager.getInstance().saveUser(new User("ann", 42L, "token-1", "refresh-1"));
        AccountManager.getInstance().removeUserAccount();
        dropInstance();

        AccountManager accountManager = AccountManager.getInstance();
        // After removeUserAccount, getUser still returns an object, just one with no access token.
        assertNotNull(accountManager.getUser());
        assertNull(accountManager.getUser().getAccessToken());
        assertTrue(!accountManager.isVerifySuccessed());
        // With no language saved in this test, traditional Chinese is the expected default.
        assertEquals(LanguageType.CHINESE_TRADITIONAL.getLanguage(), accountManager.getSDKLanguage());
        assertNull(accountManager.getMissionAppList());
    }

    @Test
    public void pendingPurchasesAreKeptPerUser() throws Exception {
        PurchaseInfoStorage storage = PurchaseInfoStorage.getInstance();
        storage.savePurchaseOrderNos("42|tokA|order1");
        storage.savePurchaseOrderNos("42|tokB|order2");
        // User id 421 begins with the digits 42, so the lookup for 42 must match the whole first
        // field; with order2 removed, only order1 remains.
        storage.savePurchaseOrderNos("421|tokC|order3");
        storage.removeSingle("42|tokB|order2");

        Set<String> entries = storage.getPurchaseOrderNos(42L);
        assertEquals(Collections.singleton("42|tokA|order1"), entries);

        storage.addPurchaseProcessStatus("sku1", "order9");
        assertEquals("order9", new JSONObject(storage.removePurchaseProcessStatus("sku1")).optString("order_no"));
        // A second remove of the same product id finds nothing and gets the empty JSON object
        // "{}".
        assertEquals("{}", storage.removePurchaseProcessStatus("sku1"));
    }
}

package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.BillingClientHelper;
import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Billing: purchase, receipt post, consume/acknowledge, restore, currency. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    static final String SKU = "com.fensaria.mjstar31.diamond_90";
    static final String SUB = "com.fensaria.mjstar31.vip_subscription_month";
    static final String PAYLOAD = "{\"lc\":\"1234567890\",\"prizeType\":3}";
    static final String IAP_URL = "http://127.0.0.1:9/iap/receipt.aspx";
    private static final String[] SETTINGS = {"game.GetIAPPostUrl", "game.GetIAPConsumeItemEnabeld",
            "game.GetIAPCallOfflineModeEnabeld", "game.GetIAPCurrencyLogEnabeld", "game.GetIAPRemoveWebEnabeld",
            "stub.billing.currency"};

    private ActivityController<mjstar31> controller;
    private final List<String[]> posts = new ArrayList<>();

    /** Starts the game as a fresh activity (the one before it is gone) with the SKUs priced in JPY. */
    @Before
    public void startGame() {
        System.setProperty("game.GetIAPPostUrl", IAP_URL);
        System.setProperty("stub.billing.currency", "JPY");
        BillingClient.ownedForTests.clear();
        if (UrlConnect.mBillingMgr != null) {
            UrlConnect.mBillingMgr.onDestroy();
        }
        controller = Robolectric.buildActivity(mjstar31.class, new Intent()).setup();
        GameConfig.ReloadGameConfigWithJava();
        idle();
        UrlConnect.SetPayloadToJAVA(PAYLOAD);
        NativeCalls.clear();
    }

    @After
    public void finish() {
        controller.destroy();
        for (String key : SETTINGS) {
            System.clearProperty(key);
        }
        GameConfig.ReloadGameConfigWithJava();
        BillingClient.ownedForTests.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An owned purchase as Play keeps it: the flow's payload split into account and profile id. */
    static Purchase purchase(String sku, String token, boolean subscription) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA." + token).put("productId", sku)
                .put("purchaseToken", token).put("autoRenewing", subscription)
                .put("obfuscatedAccountId", PAYLOAD.substring(0, PAYLOAD.length() / 2))
                .put("obfuscatedProfileId", PAYLOAD.substring(PAYLOAD.length() / 2));
        return new Purchase(json.toString(), "sig-" + token);
    }

    /** Whether the purchase was acknowledged: the stand-in marks it in the purchase's JSON. */
    static boolean acknowledged(Purchase purchase) throws Exception {
        return new JSONObject(purchase.getOriginalJson()).optBoolean("acknowledged");
    }

    /**
     * The engine's web views that the receipt is posted from, from the game's start on (no web
     * view yet). A WebView under Robolectric loads nothing, and ShadowWebView keeps no record of
     * postUrl, so the post each one is asked to make is recorded where WebView hands it on (its
     * provider).
     */
    static void recordPosts(FrameLayout frame, final List<String[]> posts) throws Exception {
        Cocos2dxWebViewHelper.viewTag = 0;
        final Class<?> type = Class.forName("android.webkit.WebViewProvider");
        frame.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (!(child instanceof WebView)) {
                    return;
                }
                final Object provider = ReflectionHelpers.getField(child, "mProvider");
                ReflectionHelpers.setField(child, "mProvider", Proxy.newProxyInstance(type.getClassLoader(),
                        new Class<?>[] {type}, (proxy, method, args) -> {
                            if (method.getName().equals("postUrl")) {
                                posts.add(new String[] {(String) args[0], new String((byte[]) args[1], "UTF-8")});
                            }
                            return method.invoke(provider, args);
                        }));
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    @Test
    public void unpaidPurchaseRequestReachesBillingAndItsCancelReachesTheGame() {
        assertTrue(UrlConnect.sendRequestPurchase(SKU));
        idle();
        assertTrue(ShadowLog.getLogsForTag("BillingClient").get(0).msg
                .startsWith("launchBillingFlow sku=" + SKU + " account=" + PAYLOAD.substring(0, PAYLOAD.length() / 2)
                        + " profile=" + PAYLOAD.substring(PAYLOAD.length() / 2)));
        assertTrue(NativeCalls.heard("NotifyGooglePlayPurchaseResponse(1, User canceled., )"));
        assertTrue(NativeCalls.heard("OnGooglePlayPurchaseCancelled()"));
        assertFalse(NativeCalls.heard("CallPurchaseResponse("));
    }

    @Test
    public void paidPurchaseIsPostedToTheIapUrlConsumedOrAcknowledgedAndReported() throws Exception {
        System.setProperty("game.GetIAPConsumeItemEnabeld", "1");
        GameConfig.ReloadGameConfigWithJava();
        recordPosts(controller.get().getFrameLayout(), posts);
        Purchase coins = purchase(SKU, "t1", false);
        Purchase vip = purchase(SUB, "t2", true);
        BillingClient.ownedForTests.addAll(java.util.Arrays.asList(coins, vip));
        BillingClientHelper helper = ReflectionHelpers.getStaticField(BillingManager.class, "mBillingClientHelper");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        UrlConnect.sendRequestPurchase(SKU);
        idle();
        // Play's answer when the player pays
        helper.onPurchasesUpdated(ok, Collections.singletonList(coins));
        helper.onPurchasesUpdated(ok, Collections.singletonList(vip));
        idle();

        assertEquals(2, posts.size());
        assertEquals(IAP_URL, posts.get(0)[0]);
        assertTrue(posts.get(0)[1].startsWith("f_strSignedData=" + coins.getOriginalJson() + "&f_strSignature=sig-t1&f_strStartID=" + SKU + "&f_strUserID=1234567890&f_strPlatformData="));
        assertTrue(posts.get(0)[1].endsWith("%26f_nPrizeType%3D3&f_bIsSubscription=false"));
        assertTrue(posts.get(1)[1].endsWith("&f_bIsSubscription=true"));
        assertTrue(NativeCalls.heard("CallPurchaseResponse(0, , " + SKU + ", inapp, 3)"));
        assertTrue(NativeCalls.heard("CallPurchaseResponse(0, , " + SUB + ", subs, 3)"));
        assertEquals(1, BillingClient.ownedForTests.size());
        assertTrue(acknowledged(BillingClient.ownedForTests.get(0)));
    }

    @Test
    public void checkPurchaseRestoresOwnedPurchases() throws Exception {
        System.setProperty("game.GetIAPConsumeItemEnabeld", "1");
        // each receipt's web view is removed after its post
        System.setProperty("game.GetIAPRemoveWebEnabeld", "1");
        GameConfig.ReloadGameConfigWithJava();
        recordPosts(controller.get().getFrameLayout(), posts);
        BillingClient.ownedForTests.add(purchase(SKU, "t1", false));
        BillingClient.ownedForTests.add(purchase(SUB, "t2", true));

        UrlConnect.CheckPurchase();
        idle();

        assertEquals(2, posts.size());
        assertTrue(posts.get(0)[1].contains("f_strStartID=" + SKU + "&"));
        assertTrue(posts.get(1)[1].contains("f_strStartID=" + SUB + "&"));
        assertEquals(1, BillingClient.ownedForTests.size());
        assertEquals(SUB, BillingClient.ownedForTests.get(0).getSkus().get(0));
        assertTrue(acknowledged(BillingClient.ownedForTests.get(0)));
    }

    @Test
    public void currencyFromSkuDetailsGoesWithTheOfflineReceipt() throws Exception {
        assertEquals("JPY", GameAppBase.GetLocaleCurrencyCodeFromJAVA());

        System.setProperty("game.GetIAPCallOfflineModeEnabeld", "1");
        System.setProperty("game.GetIAPCurrencyLogEnabeld", "1");
        GameConfig.ReloadGameConfigWithJava();
        recordPosts(controller.get().getFrameLayout(), posts);
        BillingClient.ownedForTests.add(purchase(SKU, "t1", false));
        UrlConnect.CheckPurchase();
        idle();

        assertTrue(posts.isEmpty());
        assertTrue(NativeCalls.heard("SendOfflineModeReceipt(f_strSignedData="));
        assertTrue(String.valueOf(NativeCalls.heard()).contains("%26USER_CURRENCY_ID%3dJPY%26DEVICE_ID%3d"));
        // without the consume setting the purchase stays until the server's page confirms it
        assertEquals(1, BillingClient.ownedForTests.size());
    }

    @Test
    public void purchaseRulesAndFailures() throws Exception {
        // a payload without a 10-character lc launches nothing
        UrlConnect.SetPayloadToJAVA("{\"lc\":\"123\"}");
        UrlConnect.sendRequestPurchase(SKU);
        idle();
        assertEquals("要求交易失敗，請稍後再行嘗試", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("BillingClient").isEmpty());

        // Play says the item is owned already: an alert, and the owned purchase is restored
        UrlConnect.SetPayloadToJAVA(PAYLOAD);
        recordPosts(controller.get().getFrameLayout(), posts);
        BillingClient.ownedForTests.add(purchase(SKU, "t1", false));
        BillingClientHelper helper = ReflectionHelpers.getStaticField(BillingManager.class, "mBillingClientHelper");
        UrlConnect.sendRequestPurchase(SKU);
        idle();
        NativeCalls.clear();
        helper.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        idle();
        assertTrue(NativeCalls.heard("NotifyGooglePlayPurchaseResponse(7, , )"));
        assertFalse(NativeCalls.heard("OnGooglePlayPurchaseCancelled("));
        assertEquals("此項目已購買，請稍候再試。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, posts.size());
    }
}

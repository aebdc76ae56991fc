/*
 * Connects the game to Google Play in-app billing through BillingClientHelper and forwards every
 * purchase outcome to native game code and to a payment server. The constructor starts the billing
 * setup once. SendPurchase then launches a purchase. When a purchase succeeds, or CheckPurchase
 * finds purchases the player already owns, each one passes through SendPayData, which builds a
 * receipt string and either posts it through a web view or hands it to an offline receipt path.
 * Depending on GameConfig flags, purchases are then consumed or acknowledged. All state is static,
 * so every instance shares one helper, one Activity and one payload.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.BillingClientHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {

    private static final String TAG = "BillingManager";

    /**
     * These fields are static, so a second BillingManager reuses the first one's helper and
     * Activity. The constructor returns early once mBillingClientHelper is set.
     */
    private static Activity mActivity;
    private static BillingClientHelper mBillingClientHelper = null;
    /**
     * Only the setup callback sets this to true, and only when setup reports OK. No shown code
     * sets it back to false, including onDestroy.
     */
    private static boolean m_readyToPurchase = false;

    /**
     * SendPayData sets both of these. They record whether it had to create a web view so that it
     * can later remove or hide that same view.
     */
    private static int m_webViewTag = 0;
    private static boolean m_isCreateWebView = false;
    private static String mJsonPayload = "";
    private static String mUserLc = "";

    /**
     * base64EncodedPublicKey is not read here. Setup runs asynchronously, so purchases only become
     * ready after onBillingSetupFinished reports OK.
     */
    public BillingManager(Context context, String base64EncodedPublicKey) {

        if (mBillingClientHelper != null)
            return;

        // The cast is outside the try block, so a Context that is not an Activity throws
        // ClassCastException to the caller.
        mActivity = (Activity) context;

        try {
            mBillingClientHelper = new BillingClientHelper(mActivity);
            mBillingClientHelper.startSetup(new BillingClientHelper.OnBillingSetupFinishedListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult result) {

                    Log.d(TAG, "Setup finished.");

                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        // Oh noes, there was a problem.
                        Log.d(TAG, "Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mBillingClientHelper == null) return;

                    m_readyToPurchase = true;
                }
            });
        } catch (Exception ex) {
            // Clearing the helper makes every public method return early, as if billing had never
            // been set up.
            mBillingClientHelper = null;
            ex.printStackTrace();
        }
    }

    /**
     * These native methods are bound through JNI to the game's native library, which receives
     * purchase results and supplies the device identifier.
     */
    public static native void NotifyGooglePlayPurchaseResponse(int responseCode, String debugMessage, String skuId);

    public static native void CallPurchaseResponse(int responseCode, String debugMessage, String skuId, String type, String prizeType);

    public static native String GetNewPlayerOutFlowFromDeviceStorage();

    /**
     * Setting the helper to null lets a later constructor call run the setup again.
     */
    public void onDestroy() {
        if (mBillingClientHelper == null) return;

        mBillingClientHelper.dispose();
        mBillingClientHelper = null;
    }

    /**
     * The return value is the setup-ready flag, not the result of the purchase. The actual outcome
     * arrives later through the native callbacks.
     */
    public boolean purchase(String id) {

        if (mBillingClientHelper == null) return false;

        UrlConnect.SendWebErrorCodeByJava("BillingManager.java purchase " + id);
        SendPurchase(id);

        return m_readyToPurchase;
    }

    /**
     * This runs two independent async queries, one for one-time purchases and one for
     * subscriptions. Their callbacks may arrive in either order.
     */
    public void CheckPurchase() {
        if (mBillingClientHelper == null) return;

        try {
            mBillingClientHelper.queryInventoryAsync(new BillingClientHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(int result, List<Purchase> inv) {

                    // Is it a failure?
                    if (result != BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "Failed to query inventory: " + result);
                        return;
                    }

                    // Each owned purchase is reported to the server again through SendPayData
                    // before any consumption.
                    Iterator<Purchase> iter = inv.iterator();
                    while (iter.hasNext()) {
                        Purchase purchase = iter.next();

                        SendPayData(purchase, mBillingClientHelper.GetCurrencyCode());

                        String isConsumeItemEnabled = GameConfig.GetInstance().IAP_CONSUME_ITEM_ENABELD;
                        Log.d(TAG, "CheckPurchase isConsumeItemEnabled: "+ isConsumeItemEnabled);
                        // ConsumeItem ignores the passed SKU for selection. It re-queries and
                        // processes every owned purchase, so one call per purchase repeats the
                        // same work.
                        if (isConsumeItemEnabled.equals("1"))
                            ConsumeItem(purchase.getSkus().get(0));
                    }
                }
            });

            // Subscriptions get the same reporting and optional consume call as one-time
            // purchases.
            mBillingClientHelper.queryInventorySubAsync(new BillingClientHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(int result, List<Purchase> inv) {

                    // Is it a failure?
                    if (result != BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "Failed to query inventory: " + result);
                        return;
                    }

                    Iterator<Purchase> iter = inv.iterator();
                    while (iter.hasNext()) {
                        Purchase purchase = iter.next();

                        SendPayData(purchase, mBillingClientHelper.GetCurrencyCode());

                        String isConsumeItemEnabled = GameConfig.GetInstance().IAP_CONSUME_ITEM_ENABELD;
                        Log.d(TAG, "CheckPurchase isConsumeItemEnabled: "+ isConsumeItemEnabled);
                        if (isConsumeItemEnabled.equals("1"))
                            ConsumeItem(purchase.getSkus().get(0));
                    }
                }
            });
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every one-time purchase returned by the query is consumed, and every subscription is
     * acknowledged rather than consumed. The consume results are discarded.
     */
    public void ConsumeItem(String productId) {

        if (mBillingClientHelper == null) return;

        try {
            mBillingClientHelper.queryInventoryAsync(new BillingClientHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(int result, List<Purchase> inv) {

                    Iterator<Purchase> iter = inv.iterator();
                    while (iter.hasNext()) {
                        Purchase purchase = iter.next();

                        mBillingClientHelper.consumeAsync(purchase, new BillingClientHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, BillingResult result) {

                            }
                        });
                    }
                }
            });


            mBillingClientHelper.queryInventorySubAsync(new BillingClientHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(int result, List<Purchase> inv) {

                    Iterator<Purchase> iter = inv.iterator();
                    while (iter.hasNext()) {
                        Purchase purchase = iter.next();

                        // Acknowledgement outcomes are only logged, so a failed acknowledge leaves
                        // no state here to retry from.
                        mBillingClientHelper.acknowledgePurchase(purchase, new BillingClientHelper.onAcknowledgePurchaseListener() {
                            @Override
                            public void onAcknowledgePurchase(BillingResult billingResult) {

                                Log.d(TAG, "onAcknowledgePurchase");
                                Log.d(TAG, "result.getResponseCode():" + String.valueOf(billingResult.getResponseCode()));
                                Log.d(TAG, "result.getDebugMessage():" + billingResult.getDebugMessage());
                            }
                        });
                    }
                }
            });
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void SetUserLc(String inLc) {
        mUserLc = inLc;
    }

    public void SetPayloadToJAVA(String inKey) {
        mJsonPayload = inKey;
    }

    /**
     * CheckPurchase is posted to the UI thread, so owned purchases are re-reported whenever a
     * connection is established.
     */
    public void OnConnected() {

        if (mBillingClientHelper == null || mActivity == null) return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CheckPurchase();
            }
        });
    }

    /**
     * "TWD" is returned whenever billing is not set up or no Activity was captured.
     */
    public String GetCurrencyCode() {
        if(mBillingClientHelper == null || mActivity == null) {
            return "TWD";
        }
        return mBillingClientHelper.GetCurrencyCode();
    }

    /**
     * A SKU containing "subscription" is acknowledged, and any other SKU is consumed. For example,
     * "vip_subscription_month" is acknowledged and "coin_100" is consumed.
     */
    private void StartConsumeItem(Purchase purchase) {
        if (mBillingClientHelper == null) return;

        if (purchase.getSkus().get(0).indexOf("subscription") >= 0) {
            mBillingClientHelper.acknowledgePurchase(purchase, new BillingClientHelper.onAcknowledgePurchaseListener() {
                @Override
                public void onAcknowledgePurchase(BillingResult billingResult) {
                    Log.d(TAG, "onAcknowledgePurchase");
                    Log.d(TAG, "result.getResponseCode():" + String.valueOf(billingResult.getResponseCode()));
                    Log.d(TAG, "result.getDebugMessage():" + billingResult.getDebugMessage());
                }
            });
        } else {
            try {
                mBillingClientHelper.consumeAsync(purchase, new BillingClientHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, BillingResult result) {

                    }
                });
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The input string comes back unchanged when it is not JSON or has no "lc" key. For example,
     * "abc" returns "abc", while {"lc":"1234567890"} returns "1234567890".
     */
    private String getJsonPayloadLc(String jsonPayload) {
        String lc = jsonPayload;
        try {
            JSONObject jsonObject = new JSONObject(jsonPayload);
            lc = jsonObject.getString("lc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lc;
    }
    /**
     * This returns 0 when the payload is not JSON or lacks an integer "prizeType". For example,
     * {"prizeType":3} returns 3.
     */
    private int getJsonPayloadPrizeType(String jsonPayload) {
        int prizeType = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonPayload);
            prizeType = jsonObject.getInt("prizeType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return prizeType;
    }

    /**
     * SetPayloadToJAVA must be called first, because the "lc" inside mJsonPayload gates the
     * purchase and mJsonPayload is also passed into launchPurchaseFlow.
     */
    public void SendPurchase(final String id) {

        if (mBillingClientHelper == null) return;

        // The purchase proceeds only when GetDisposed() returns true. Otherwise an alert is shown
        // and nothing is launched.
        if (!mBillingClientHelper.GetDisposed()) {
            ShowErrorAlert("玩家未登入任何Google帳戶，無法進行GooglePlay支付；請開啟GooglePlay進行登入後再行儲值。");
            return;
        }

        String lc = getJsonPayloadLc(mJsonPayload);
        // An lc shorter than 10 characters aborts the purchase with a toast. For example, an empty
        // payload fails JSON parsing, yields "", and stops here.
        if (lc.length() < 10) {
            UrlConnect.setToast("要求交易失敗，請稍後再行嘗試");
            return;
        }

        try {
            UrlConnect.SendWebErrorCodeByJava("BillingManager.java SendPurchase(1) " + id + mJsonPayload);
            mBillingClientHelper.launchPurchaseFlow(
                    mActivity,
                    id,
                    new BillingClientHelper.OnBillingPurchaseFinishedListener() {

                        @Override
                        public void onBillingPurchaseFinished(BillingResult result, Purchase purchase) {

                            // skuId stays "" when no purchase object came back, which is typical
                            // for failures such as cancellation.
                            String skuId = "";
                            if (purchase != null && purchase.getSkus() != null) {
                                skuId = purchase.getSkus().get(0);
                            }
                            UrlConnect.SendWebErrorCodeByJava("BillingManager.java SendPurchase(2) " + skuId);
                            // The native side is told the raw result before any branching, so it
                            // sees every outcome, including cancellations and errors.
                            NotifyGooglePlayPurchaseResponse(result.getResponseCode(), result.getDebugMessage(), skuId);

                            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                                Log.d(TAG, "SendPurchase fail result:" + result.toString() + " response: " + result.getResponseCode());

                                // For an already-owned item, CheckPurchase re-delivers the
                                // existing purchase so it can be reported and consumed. Other
                                // failures only log.
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    ShowErrorAlert("此項目已購買，請稍候再試。");
                                    CheckPurchase();
                                } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                    // 使用者取消時不跳出警告窗
                                    UrlConnect.OnGooglePlayPurchaseCancelledByJava();
                                }

                                UrlConnect.SendWebErrorCodeByJava("BillingManager.java SendPurchase(3) " + skuId + " result.isFailure() return");
                                return;
                            }

                            // From here on, purchase is assumed non-null because the result was
                            // OK.
                            SendPayData(purchase, mBillingClientHelper.GetCurrencyCode());

                            String isConsumeItemEnabled = GameConfig.GetInstance().IAP_CONSUME_ITEM_ENABELD;
                            Log.d(TAG, "SendPurchase isConsumeItemEnabled: "+ isConsumeItemEnabled);
                            if (isConsumeItemEnabled.equals("1")) {
                                StartConsumeItem(purchase);
                            }

                            // The type sent to native code uses the same substring rule as
                            // StartConsumeItem: "subs" for subscriptions, otherwise "inapp".
                            String isSubscription = (purchase.getSkus().get(0).indexOf("subscription") >= 0) ? "subs" : "inapp";

                            String lc = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                            String psv = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                            String jsonPayload = lc + psv;

                            if ("".equals(jsonPayload)) {
                                jsonPayload = mJsonPayload;
                            }

                            if ("".equals(jsonPayload)) {
                                jsonPayload = mUserLc;
                            }

                            // The prize type is parsed from whichever payload was chosen above and
                            // passed to native code as a decimal string.
                            CallPurchaseResponse(
                                    result.getResponseCode(),
                                    result.getDebugMessage(),
                                    purchase.getSkus().get(0),
                                    isSubscription,
                                    String.valueOf(getJsonPayloadPrizeType(jsonPayload)));
                        }
                    },
                    mJsonPayload);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every purchase needs getSkus() to hold at least one entry. The null check on the first line
     * does not protect the later getSkus().get(0) calls.
     */
    private void SendPayData(Purchase purchase, String currencyCode) {

        String productId = "";
        if (purchase != null && purchase.getSkus() != null) {
            productId = purchase.getSkus().get(0);
        }
        UrlConnect.SendWebErrorCodeByJava("SendPayData:" + purchase.getOriginalJson());
        // A tag of 0 means no web view exists yet. One is created so the receipt post has a view
        // to load into.
        m_webViewTag = WebviewMgr.GetInstance().GetWebViewTag();

        if (m_webViewTag == 0) {
            m_isCreateWebView = true;
            WebviewMgr.GetInstance().CreateWebView();
        }

        String isCurrencyEnabled = GameConfig.GetInstance().IAP_CURRENCY_LOG_ENABELD;
        Log.d(TAG, "SendPayData isCurrencyEnabled: "+ isCurrencyEnabled);

        String outsideOrTest = UrlConnect.GetEnvironmentStr();
        String isSubscription = (purchase.getSkus().get(0).indexOf("subscription") >= 0) ? "true" : "false";

        String appType = "";
        // %3d and %26 are URL-encoded "=" and "&". They keep these nested key-value pairs inside
        // the single f_strPlatformData field.
        if (!outsideOrTest.equals("External")) {
            appType = "f_strAppType%3dTest%26";
        }

        String lc = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        String psv = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        String jsonPayload = lc + psv;
        if ("".equals(jsonPayload)) {
            jsonPayload = mJsonPayload;
        }

        if ("".equals(jsonPayload)) {
            jsonPayload = mUserLc;
        }

        String szData = "";

        if (isCurrencyEnabled.equals("1")) {
            String productIdCurrencyLog = "";
            if (purchase.getSkus() != null) {
                productIdCurrencyLog = purchase.getSkus().get(0);
            }
            UrlConnect.SendWebErrorCodeByJava("BillingManager.java SendPayData(2) " + productIdCurrencyLog + " isCurrencyEnabled.equals(1)");

            // The prize fragment is URL-encoded so it also stays inside f_strPlatformData. For
            // example, "&f_nPrizeType=3" becomes "%26f_nPrizeType%3D3".
            String allData = "&f_nPrizeType=" + getJsonPayloadPrizeType(jsonPayload);
            try {
                allData = URLEncoder.encode(allData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Only this branch adds the currency code and device id to the platform data. The
            // other branch sends just the IP and the prize type.
            szData = "f_strSignedData=" + purchase.getOriginalJson() +
                    "&f_strSignature=" + purchase.getSignature() +
                    "&f_strStartID=" + purchase.getSkus().get(0) +
                    "&f_strUserID=" + getJsonPayloadLc(jsonPayload) +
                    "&f_strPlatformData=" + appType + "f_strIP%3d" + UrlConnect.getIp() + "%26USER_CURRENCY_ID%3d" + currencyCode + "%26DEVICE_ID%3d" +  GetNewPlayerOutFlowFromDeviceStorage() + allData +
                    "&f_bIsSubscription=" + isSubscription;
        } else {
            String productIdCurrencyLog = "";
            if (purchase.getSkus() != null) {
                productIdCurrencyLog = purchase.getSkus().get(0);
            }
            UrlConnect.SendWebErrorCodeByJava("BillingManager.java SendPayData(3) " + productIdCurrencyLog + " isCurrencyEnabled.equals(0)");

            String allData = "&f_nPrizeType=" + getJsonPayloadPrizeType(jsonPayload);
            try {
                allData = URLEncoder.encode(allData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            szData = "f_strSignedData=" + purchase.getOriginalJson() +
                    "&f_strSignature=" + purchase.getSignature() +
                    "&f_strStartID=" + purchase.getSkus().get(0) +
                    "&f_strUserID=" + getJsonPayloadLc(jsonPayload) +
                    "&f_strPlatformData=" + appType + "f_strIP%3d" + UrlConnect.getIp() + allData +
                    "&f_bIsSubscription=" + isSubscription;
        }

        String szUrl = GameConfig.GetInstance().IAP_POST_URL;

        Log.d(TAG, "SendPayData info: GameConfig.GetInstance().IAP_POST_URL:"+GameConfig.GetInstance().IAP_POST_URL);
        Log.d(TAG, "SendPayData info: "+szData);
        // With offline mode "1", the same receipt string goes to UrlConnect instead of being
        // posted from a web view to IAP_POST_URL.
        if (GameConfig.GetInstance().IAP_CALL_OFFLINE_MODE_ENABELD.equals("1")) {
            UrlConnect.SendWebErrorCodeByJava("BillingManager.java SendPayData(4) SendOfflineModeReceiptByJava "+productId);
            UrlConnect.SendOfflineModeReceiptByJava(szData);
        } else {
            WebviewMgr.LoadUrlAndPostDataWithJava(szUrl, szData);
        }

        String isRemoveWebViewEnabled = GameConfig.GetInstance().IAP_REMOVE_WEB_ENABELD;

        // The tag is read again after posting. The view is removed when IAP_REMOVE_WEB_ENABELD is
        // "1" and hidden when it is "0". Only removal clears m_isCreateWebView.
        m_webViewTag = WebviewMgr.GetInstance().GetWebViewTag();
        // the web view created above has the tag before the current one
        if (isRemoveWebViewEnabled.equals("1") && m_isCreateWebView && m_webViewTag != 0) {
            WebviewMgr.GetInstance().RemoveWebView(m_webViewTag - 1);
            m_isCreateWebView = false;
        } else if (isRemoveWebViewEnabled.equals("0") && m_isCreateWebView && m_webViewTag != 0) {
            WebviewMgr.GetInstance().SetVisible(m_webViewTag - 1, false);
        }
    }

    /**
     * The dialog is built on the UI thread because billing callbacks may run elsewhere. mActivity
     * must already be set.
     */
    private void ShowErrorAlert(final String errorTextMessage) {

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                builder.setMessage(errorTextMessage);

                builder.setNegativeButton(
                        "確定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Pressing the button also hides the web view, so a payment page
                                // does not stay on screen behind the game.
                                WebviewMgr.HideWebViewWithJava();

                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });
    }

}

/*
 * Sends analytics and crash metadata to AppsFlyer and Firebase through static methods that share
 * the Activity stored by Initialize. Initialize must run first: it starts AppsFlyer and sets
 * isInit, and most senders return silently while isInit is false. Event senders log to both
 * AppsFlyer and Firebase Analytics; the user ID and crash keys go to Crashlytics.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerManager {
    static String LOG_TAG = "AppsFlyerManager";
    static Activity appActivity;
    static boolean isInit = false;
    static String userId;

    public static void Initialize(final Activity activity, final String devkey) {
        isInit = true;
        appActivity = activity;
        // Set before start, so the setting is already in place when the SDK starts.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().start(appActivity.getApplication(), devkey);
    }
    
    public static void SendEvent(final String eventName, final String revenue){
        if(!isInit){
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue",revenue);
        AppsFlyerLib.getInstance().logEvent(appActivity.getApplicationContext(),eventName,eventValue);

        // The Firebase event has the same name but an empty bundle, so the revenue reaches only
        // AppsFlyer.
        Bundle params = new Bundle();
        FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(appActivity.getApplicationContext());
        mAnalytics.logEvent(eventName, params);
    }
    /**
     * Has no isInit check, so it relies on Initialize having set appActivity. productValue must
     * parse as an int: "150" logs VALUE 150 in TWD, while "1.5" makes Integer.valueOf throw.
     */
    public static void SendFireBaseEvent(final String eventName, final String accountId, final String productValue){

        Bundle params = new Bundle();
        params.putString("AccountId",accountId);
        params.putString("ProductValue",productValue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "TWD");
        params.putInt(FirebaseAnalytics.Param.VALUE, Integer.valueOf(productValue));
        FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(appActivity.getApplicationContext());
        mAnalytics.logEvent(eventName, params);
    }



    /**
     * Logs af_purchase to AppsFlyer with productValue as revenue, and Purchased to Firebase with
     * the same fields plus TWD currency.
     */
    public static void SendPurchaseEvent(final String mode, final String accountId,final String productValue) {
        if(!isInit){
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("Device_Mode", mode);
        eventValue.put("AccountId",accountId);
        eventValue.put("ProductValue",productValue);
        eventValue.put("af_revenue",productValue);
        AppsFlyerLib.getInstance().logEvent(appActivity.getApplicationContext(),"af_purchase",eventValue);

        Bundle params = new Bundle();
        params.putString("Device_Mode",mode);
        params.putString("AccountId",accountId);
        params.putString("ProductValue",productValue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "TWD");
        // The value is parsed only after the AppsFlyer event is sent, so a non-numeric value still
        // logs af_purchase before Integer.valueOf throws.
        params.putInt(FirebaseAnalytics.Param.VALUE, Integer.valueOf(productValue));
        FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(appActivity.getApplicationContext());
        mAnalytics.logEvent("Purchased", params);
    }

    public static void SendUserId(final String userId){
        if(!isInit){
            return;
        }
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public static void SetCrashKey(final String key, final String value){
        if(!isInit){
            return;
        }
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Not guarded by isInit, so this call reaches AppsFlyerLib even before Initialize.
     */
    public static void SetCurrencyCode(final String code ){
        AppsFlyerLib.getInstance().setCurrencyCode(code);
    }

}

package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

/** Ads, in-app review, analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {
    private mjstar31 game;
    private String environment;

    @Before
    public void startGame() {
        environment = System.setProperty("game.GetEnvironmentStr", "InternalTest");
        AppsFlyerManager.isInit = false;
        game = Robolectric.buildActivity(mjstar31.class, new Intent()).setup().get();
        idle();
        NativeCalls.clear();
    }

    @After
    public void environment() {
        if (environment == null) {
            System.clearProperty("game.GetEnvironmentStr");
        } else {
            System.setProperty("game.GetEnvironmentStr", environment);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rewardedAdsLoadShowRewardAndReload() {
        GameAppBase.InitAdmobAds();
        idle();
        assertTrue(NativeCalls.heard("JavaCallConRewardedVideoAdLoaded()"));
        assertTrue(GameAppBase.AdmobAdsIsReady());
        // an internal test build asks for the test ad unit, not the live one
        assertTrue(logged("MobileAds", "RewardedAd.load ca-app-pub-3940256099942544/5224354917"));

        NativeCalls.clear();
        GameAppBase.showGADRewardBasedVideoAd();
        idle();
        assertEquals("JavaCallCHaveAdReturn(true)", NativeCalls.heard().get(0));
        assertTrue(NativeCalls.heard().containsAll(java.util.Arrays.asList("JavaCallConRewardedVideoAdOpened()",
                "JavaCallConRewarded(1)", "JavaCallConRewardedVideoAdClosed()", "JavaCallConRewardedVideoAdLoaded()")));
        assertTrue(GameAppBase.AdmobAdsIsReady());
    }

    @Test
    public void theGameSlotHasNoAdUntilItLoads() {
        assertFalse(GameAppBase.AdmobAdsIsReadyGame());
        GameAppBase.showGADRewardBasedVideoAdGame();
        idle();
        assertTrue(NativeCalls.heard("JavaCallCHaveAdReturn(false)"));
        assertTrue(GameAppBase.AdmobAdsIsReadyGame());

        NativeCalls.clear();
        GameAppBase.showGADRewardBasedVideoAdGame();
        idle();
        assertTrue(NativeCalls.heard("JavaCallConRewarded(1)"));
    }

    @Test
    public void interstitialAndBanner() {
        GameAppBase.LoadInterstitialAd("");
        idle();
        assertTrue(GameAppBase.AdmobInterstitialAdIsReady());
        assertTrue(GameAppBase.showInterstitial());
        idle();
        assertTrue(logged("MobileAds", "InterstitialAd.show"));
        assertTrue(GameAppBase.AdmobInterstitialAdIsReady());

        GameAppBase.ShowBanner(10, 20, 320, 50);
        idle();
        View banner = findAdView(game.getWindow().getDecorView());
        assertNotNull(banner);
        GameAppBase.HideBanner();
        idle();
        assertNull(banner.getParent());
    }

    private static View findAdView(View view) {
        if (view instanceof AdView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findAdView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void inAppRatingLaunchesTheReviewFlow() {
        GameAppBase.InAppRating();
        idle();
        assertTrue(logged("ReviewManager", "launchReviewFlow"));
    }

    @Test
    public void analyticsEventsReachTheirSdks() {
        // the game's start initialized AppsFlyer
        AppsFlyerManager.SendEvent("LOST_ONE_DAY", "");
        AppsFlyerManager.SendPurchaseEvent("1", "acc-1", "30");
        AppsFlyerManager.SendUserId("user-9");
        assertTrue(logged("AppsFlyer", "LOST_ONE_DAY"));
        assertTrue(logged("AppsFlyer", "user-9"));
        assertTrue(logged("FirebaseAnalytics", "LOST_ONE_DAY"));

        GaManager.SetProperty("UA-1", "mjstar31");
        GaManager.SetScreenName("Lobby");
        GaManager.SendEvent("shop", "buy", "gem", 3);
        assertTrue(logged("GoogleAnalytics", "Lobby"));
        assertTrue(logged("GoogleAnalytics", "buy"));
    }

    @Test
    public void gaHitsGoToTheSetPropertyWithTheUserId() {
        Object tracker = GaManager.getGaTracker(), trackId = ReflectionHelpers.getStaticField(GaManager.class, "mTrackId");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        GaManager.SetProperty("UA-2", "mjstar31");
        GaManager.SetUserId("amy");
        GaManager.SendEvent("shop", "buy", "gem", 3);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        ReflectionHelpers.setStaticField(GaManager.class, "mTracker", tracker);
        ReflectionHelpers.setStaticField(GaManager.class, "mTrackId", trackId);
        assertTrue(logged("GoogleAnalytics", "&uid=amy"));
        assertTrue(logged("GoogleAnalytics", "&t=event, &tid=UA-2}"));
    }

    @Test
    public void trackingPreferenceIsFollowedAfterAGarbageCollection() {
        WeakReference<Object> probe = new WeakReference<Object>(new Object());
        while (probe.get() != null) {
            System.gc();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
        prefs.edit().putBoolean("trackingPreference", true).commit();
        boolean optedOut = logged("GoogleAnalytics", "setAppOptOut true");
        prefs.edit().remove("trackingPreference").commit();
        assertTrue(optedOut);
    }
}

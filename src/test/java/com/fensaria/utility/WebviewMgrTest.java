package com.fensaria.utility;

import static com.fensaria.utility.BillingManagerTest.SKU;
import static com.fensaria.utility.BillingManagerTest.SUB;
import static com.fensaria.utility.BillingManagerTest.acknowledged;
import static com.fensaria.utility.BillingManagerTest.idle;
import static com.fensaria.utility.BillingManagerTest.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The web overlay and its "hippo" JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebviewMgrTest {
    private ActivityController<mjstar31> controller;
    private WebView web;
    private JavaScriptInterface hippo;

    @Before
    public void startGame() {
        BillingClient.ownedForTests.clear();
        if (UrlConnect.mBillingMgr != null) {
            UrlConnect.mBillingMgr.onDestroy();
        }
        controller = Robolectric.buildActivity(mjstar31.class, new Intent()).setup();
        idle();
        UrlConnect.SetPayloadToJAVA(BillingManagerTest.PAYLOAD);
        // the overlay is WebviewMgr's one web view, made for the first game activity
        web = ReflectionHelpers.getStaticField(WebviewMgr.class, "web");
        hippo = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("hippo");
        NativeCalls.clear();
    }

    @After
    public void finish() {
        controller.destroy();
        BillingClient.ownedForTests.clear();
    }

    @Test
    public void overlayLoadsAPageShowsItAndItsCloseButtonHidesIt() {
        WebviewMgr.LoadWebWithJava("http://127.0.0.1:9/event/index.html", true);
        WebviewMgr.ShowWebViewWithJava(10, 20, 300, 400);
        idle();
        assertEquals("http://127.0.0.1:9/event/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof MyWebViewClient);
        assertEquals(View.VISIBLE, web.getVisibility());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(300, lp.width);
        assertEquals(400, lp.height);
        assertEquals(20, lp.topMargin);

        // an image is shown in a page of its own, full screen with the close button
        WebviewMgr.LoadWebWithJavaFullScreen("http://127.0.0.1:9/banner.png");
        idle();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img id=\"resizeImage\" src=\"http://127.0.0.1:9/banner.png\""));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
        ImageView close = ReflectionHelpers.getField(WebviewMgr.GetInstance(), "closeButton");
        assertEquals(View.VISIBLE, close.getVisibility());

        long now = SystemClock.uptimeMillis();
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, web.getLayoutParams().width);
        assertEquals(View.INVISIBLE, close.getVisibility());
    }

    @Test
    public void bridgeReachesTheGameTheClipboardAndSms() {
        hippo.registerSuccessByJavaScript("S1");
        hippo.invisibleWebViewByJavaScript();
        assertEquals(java.util.Arrays.asList("RegisterSuccess(S1)", "RegisterCancel()"), NativeCalls.heard());

        hippo.copyToClipboard("CARD-123");
        assertEquals("CARD-123", hippo.pasteFromClipboard());

        hippo.sentSMSByJavaScript("0912345678", "CARD-123");
        Intent sms = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.parse("sms:0912345678"), sms.getData());
        assertEquals("CARD-123", sms.getStringExtra("sms_body"));
    }

    @Test
    public void bridgePurchaseCallsReachBilling() throws Exception {
        BillingClient.ownedForTests.add(purchase(SKU, "t1", false));
        BillingClient.ownedForTests.add(purchase(SUB, "t2", true));
        // the page reports a failed payment: nothing is consumed
        hippo.igsCallBackPurchaseStateChanged(2, SKU);
        idle();
        assertEquals(2, BillingClient.ownedForTests.size());
        assertFalse(acknowledged(BillingClient.ownedForTests.get(1)));

        // the page confirms the payment: the purchase is consumed, the subscription acknowledged
        hippo.igsCallBackPurchaseStateChanged(1, SKU);
        idle();
        assertEquals(1, BillingClient.ownedForTests.size());
        assertTrue(acknowledged(BillingClient.ownedForTests.get(0)));
    }

    @Test
    public void bridgeEmptyClipboardAndEmptySmsNumber() {
        assertEquals("", hippo.pasteFromClipboard());
        hippo.sentSMSByJavaScript("", "CARD-123");
        assertTrue(NativeCalls.heard("ShowAlert(請確認手機功能是否正常, SMS儲值簡訊發送失敗)"));
    }
}

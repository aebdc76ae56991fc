package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.fensaria.mjstar31.mjstar31;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionActivity;
import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;
import net.jalnedor.appdriver.sdk.asia.compress.CrossPromotionActivity;
import net.jalnedor.appdriver.sdk.asia.compress.DeviceInfo;
import net.jalnedor.appdriver.sdk.asia.compress.TrackerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AppDriver's install tracking ping and its promotion screens, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class AppDriverLaunchTest {
    private HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private volatile int status = 200;
    private mjstar31 game;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("appdriver.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        DeviceInfo.trackingFlag = null;
        game = Robolectric.buildActivity(mjstar31.class).create().get(); // calls AppDriverLaunch.Init
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The game's requestAppDriver call; returns the ping that reaches the server. */
    private String requestAppDriver() throws Exception {
        AppDriverLaunch.requestAppDriver(77, "site-key", 146);
        shadowOf(Looper.getMainLooper()).idle();
        String ping = requests.poll(10, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && DeviceInfo.trackingFlag == null; i++) Thread.sleep(50);
        return ping;
    }

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    /** Creates the screen and lets its access check answer: the screen then shows its page or closes. */
    private static <T extends Activity> T created(Class<T> type, Intent intent) throws InterruptedException {
        T screen = Robolectric.buildActivity(type, intent).create().get();
        for (int i = 0; i < 200 && shadowOf(screen).getContentView() == null && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void requestAppDriverPingsTheServerSignedWithTheSiteKey() throws Exception {
        String ping = requestAppDriver();
        String version = DeviceInfo.appVersion;
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((version + ";site-key").getBytes(StandardCharsets.UTF_8));
        assertEquals("/3.0.77z?app=" + URLEncoder.encode(version, "UTF-8")
                + "&digest=" + String.format("%064x", new BigInteger(1, digest)), ping);
    }

    @Test
    public void savedIncompleteTrackingDataDoesNotStopTheTracker() throws Exception {
        requestAppDriver();
        Files.write(game.getFileStreamPath("appdriver_install_incomplete_data").toPath(),
                "{\"tracking_mode\":1,\"advertisement\":\"install\",\"advertisement_type\":0,\"timestamp\":1}"
                        .getBytes(StandardCharsets.UTF_8));
        new TrackerThread(game, new Handler(), 0, null).run(); // the tracker thread's work, on this thread
    }

    @Test
    public void a401StopsTheSdkForThatVersionOnly() throws Exception {
        status = 401;
        requestAppDriver();
        assertEquals(Boolean.FALSE, DeviceInfo.trackingFlag);
        File stop = game.getFileStreamPath("appdriver_stop_sdk");
        for (int i = 0; i < 100 && stop.length() == 0; i++) Thread.sleep(50);
        assertEquals(DeviceInfo.appVersion, new String(Files.readAllBytes(stop.toPath()), StandardCharsets.UTF_8));

        // a later launch of the same version: no ping, the screen closes at once
        DeviceInfo.trackingFlag = null;
        AppDriverLaunch.openShotappList();
        CrossPromotionActivity screen = created(CrossPromotionActivity.class, nextStarted());
        assertTrue(screen.isFinishing());
        assertNull(requests.poll());

        // a launch of a new version pings again
        DeviceInfo.trackingFlag = null;
        DeviceInfo.appVersion = "2.0-2";
        status = 200;
        AppDriverLaunch.openShotappList();
        screen = created(CrossPromotionActivity.class, nextStarted());
        assertFalse(screen.isFinishing());
        assertTrue(requests.poll().startsWith("/3.0.77z?app=2.0-2&"));
    }

    @Test
    public void eachOpenCallStartsItsScreenWithItsExtras() throws Exception {
        requestAppDriver();

        AppDriverLaunch.openPromotionList("player1");
        Intent list = nextStarted();
        assertEquals(AppDriverPromotionActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(146, list.getIntExtra("MEDIA_ID", 0));
        assertEquals("player1", list.getStringExtra("IDENTIFIER"));
        assertFalse(list.hasExtra("PROMOTION_ID"));
        AppDriverPromotionActivity screen = created(AppDriverPromotionActivity.class, list);
        WebView page = (WebView) ((AppDriverPromotionLayout) shadowOf(screen).getContentView()).getChildAt(0);
        Uri shown = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/3.1.77n", shown.getPath());
        assertEquals("promotion", shown.getQueryParameter("advertisement"));
        assertEquals("146", shown.getQueryParameter("media_id"));
        assertEquals("player1", shown.getQueryParameter("identifier"));

        AppDriverLaunch.openPromotionDetail("player1");
        Intent detail = nextStarted();
        assertEquals(AppDriverPromotionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("PROMOTION_ID", 0));
        assertFalse(detail.hasExtra("CLICK_PROMOTION"));

        AppDriverLaunch.openPromotionStore("player1");
        Intent store = nextStarted();
        assertEquals(5, store.getIntExtra("PROMOTION_ID", 0));
        assertTrue(store.getBooleanExtra("CLICK_PROMOTION", false));
        // the store campaign opens outside the app and its screen closes
        screen = created(AppDriverPromotionActivity.class, store);
        assertTrue(screen.isFinishing());
        Uri opened = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("5", opened.getQueryParameter("campaign_id"));
        assertEquals("1", opened.getQueryParameter("click"));

        AppDriverLaunch.openShotappInterstitial();
        Intent interstitial = nextStarted();
        assertEquals(CrossPromotionActivity.class.getName(), interstitial.getComponent().getClassName());
        assertEquals(0, interstitial.getIntExtra("CROSS_MEDIA_ID", -1));
        AppDriverLaunch.openShotappList();
        Intent shotList = nextStarted();
        assertEquals(CrossPromotionActivity.class.getName(), shotList.getComponent().getClassName());
        assertEquals(0, shotList.getIntExtra("CROSS_MEDIA_ID", -1));
    }
}

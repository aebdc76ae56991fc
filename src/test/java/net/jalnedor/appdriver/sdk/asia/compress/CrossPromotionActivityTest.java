package net.jalnedor.appdriver.sdk.asia.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensaria.mjstar31.mjstar31;
import com.fensaria.utility.AppDriverLaunch;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cross-promotion screen that openShotappList opens, and its page's URL rules. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionActivityTest {
    private HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private volatile CountDownLatch hold;
    private String base;
    private mjstar31 game;
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            if (hold != null) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("appdriver.server", base);
        DeviceInfo.trackingFlag = null;
        game = Robolectric.buildActivity(mjstar31.class).create().get();
        AppDriverLaunch.requestAppDriver(77, "site-key", 146);
        AppDriverLaunch.openShotappList();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && DeviceInfo.trackingFlag == null; i++) Thread.sleep(50);
        requests.clear(); // the ping (AppDriverLaunchTest)
        opened = shadowOf(game).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Lets the screen's access check answer: the screen then shows its page or closes. */
    private static void awaitAccessCheck(CrossPromotionActivity screen) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(screen).getContentView() == null && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSlowAccessCheckDoesNotHoldTheScreensStart() throws Exception {
        DeviceInfo.trackingFlag = null;
        hold = new CountDownLatch(1);
        CrossPromotionActivity screen = Robolectric.buildActivity(CrossPromotionActivity.class, opened).create().get();
        assertNull(shadowOf(screen).getContentView()); // the ping is still unanswered
        hold.countDown();
        awaitAccessCheck(screen);
        assertFalse(screen.isFinishing());
        assertTrue(shadowOf(screen).getContentView() instanceof AppDriverPromotionLayout);
    }

    @Test
    public void showsThePromotionPageAndFollowsItsUrlRules() throws Exception {
        CrossPromotionActivity screen = Robolectric.buildActivity(CrossPromotionActivity.class, opened).create().get();
        awaitAccessCheck(screen);
        WebView page = (WebView) ((AppDriverPromotionLayout) shadowOf(screen).getContentView()).getChildAt(0);
        String shown = shadowOf(page).getLastLoadedUrl();
        assertTrue(shown, shown.startsWith(base + "3.1.77n?advertisement=promotion&"));
        assertEquals("portrait", Uri.parse(shown).getQueryParameter("orientation"));
        WebViewClient client = shadowOf(page).getWebViewClient();

        // appdriver(s):// and handler=internal:detect_uri open outside; other links stay in the page
        assertTrue(client.shouldOverrideUrlLoading(page, "appdriver://shop.example/a"));
        assertEquals("http://shop.example/a", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "appdrivers://shop.example/b"));
        assertEquals("https://shop.example/b", shadowOf(screen).getNextStartedActivity().getDataString());
        String detect = "http://shop.example/c?handler=internal:detect_uri";
        assertTrue(client.shouldOverrideUrlLoading(page, detect));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(detect, view.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(page, "http://shop.example/d"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a track.gif of a campaign is reported only when its app is installed
        client.onLoadResource(page, "http://shop.example/track.gif?campaign_id=8&package=not.installed.app");
        client.onLoadResource(page, "http://shop.example/track.gif?campaign_id=9&package=" + game.getPackageName());
        Uri track = Uri.parse(requests.poll(10, TimeUnit.SECONDS));
        assertEquals("/3.1.77n", track.getPath());
        assertEquals("track", track.getQueryParameter("advertisement"));
        assertEquals("9", track.getQueryParameter("campaign_id"));

        assertFalse(screen.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(page, "command://exit"));
        assertTrue(screen.isFinishing());
    }
}

package com.fensaria.SocialCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.R;
import com.fensaria.mjstar31.mjstar31;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Yahoo web login overlay, its callback URL, its close button, logout. */
@RunWith(RobolectricTestRunner.class)
public class YahooTest {
    private static final String[][] SETTINGS = {
            {"GetConfigValue.YahooUrlV3", "https://login.example/v3?d=%s&a=%s&s=%s&n=%s"},
            {"GetConfigValue.YahooUrlV5", "https://login.example/v5?d=%s&a=%s&s=%s&n=%s&last=%s&lang=%s&bind=%s"},
            {"GetConfigValue.WindowsProductUrl", "https://product.example/"},
            {"GetUserDefaultValue.WebDeviceID", "dev1"},
            {"GetUserDefaultValue.WebAppStorageInstallationID", "app1"},
            {"GetUserDefaultValue.WebDeviceStorageInstallationID", "st1"},
            {"GetUserDefaultValue.WebDeviceNo", "no1"},
            {"GetUserDefaultValue.strLastYahooAccount", "yuki"}};

    @Test
    public void webLoginLoadsTheConfiguredPageAndReportsItsOutcome() {
        NativeCalls.clear();
        for (String[] setting : SETTINGS) {
            System.setProperty("game." + setting[0], setting[1]);
        }
        mjstar31 game = Robolectric.buildActivity(mjstar31.class).setup().get();
        CookieSyncManager.createInstance(game); // on a device, the WebView's start does this

        Yahoo.OpenWeb();
        WebView page = game.findViewById(R.id.webView1);
        View overlay = (View) page.getParent();
        assertEquals("https://login.example/v3?d=dev1&a=app1&s=st1&n=no1", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "https://login.example/next"));
        assertEquals("https://login.example/next", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        client.shouldOverrideUrlLoading(page, "igsappgameid501306812://yahoo.fensaria.com/?ret_code=1&ret_message=OK");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeCalls.heard("LoginFinish(OK)"));
        assertEquals(View.GONE, overlay.getVisibility());

        Yahoo.OpenWebSupport();
        assertEquals("https://login.example/v5?d=dev1&a=app1&s=st1&n=no1&last=yuki&lang=&bind=",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        game.findViewById(R.id.imageButton1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeCalls.heard("SetConnectionState(2)"));
        assertEquals(View.GONE, overlay.getVisibility());

        CookieManager.getInstance().setCookie("https://login.example/", "session=1");
        Yahoo.Logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CookieManager.getInstance().getCookie("https://login.example/"));
    }

    @After
    public void forgetSettings() {
        for (String[] setting : SETTINGS) {
            System.clearProperty("game." + setting[0]);
        }
    }
}

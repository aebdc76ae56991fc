package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The Facebook login against a local HTTPS game server (a key store made by keytool for
 * 127.0.0.1, trusted through HttpsURLConnection's default socket factory), friends, events and
 * the shared link.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private static final String[] SETTINGS = {"stub.facebook.id", "stub.facebook.token",
            "stub.facebook.friends", "game.GetFacebookLoginUrl", "game.GetFacebookRegisterUrl",
            "game.GetFacebookRegisterCountUrl", "game.GetFacebookAppId", "game.GetLastFbAccount"};
    private static SSLContext tls;

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> replies = new ConcurrentHashMap<String, String>();
    private HttpsServer server;
    private SSLSocketFactory systemFactory;
    private String base;
    private mjstar31 game;

    @Before
    public void startServerAndGame() throws Exception {
        NativeCalls.clear();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            requests.add(path + (query == null ? "" : "?" + query) + " cookie="
                    + exchange.getRequestHeaders().getFirst("Cookie") + " referer="
                    + exchange.getRequestHeaders().getFirst("Referer"));
            byte[] body = replies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + path.substring(1));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());

        ActivityController<mjstar31> start = Robolectric.buildActivity(mjstar31.class); // loads the game
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("game.GetFacebookLoginUrl", base + "/login?app=%s&id=%s&token=%s&acct=%s&code=%s&msg=%s");
        System.setProperty("game.GetFacebookRegisterUrl", base + "/register");
        System.setProperty("game.GetFacebookRegisterCountUrl", base + "/count");
        System.setProperty("game.GetFacebookAppId", "app1");
        reloadConfig();
        FacebookAdapter.g_fbLogin = null; // made once per process: InitFacebook binds this game
        game = start.setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        for (String key : SETTINGS) {
            System.clearProperty(key);
        }
        reloadConfig();
    }

    /** The game reloads GameConfig; DefaultConfig is read once per process, so it is dropped. */
    private static void reloadConfig() throws Exception {
        GameConfig.ReloadGameConfigWithJava();
        Field config = DefaultConfig.class.getDeclaredField("g_config");
        config.setAccessible(true);
        config.set(null, null);
    }

    private static SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("fb-test", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "local", "-keyalg", "EC", "-dname", "CN=127.0.0.1",
                    "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "secret1", "-keypass", "secret1")
                    .redirectErrorStream(true).start();
            assertEquals(0, keytool.waitFor());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "secret1".toCharArray());
            }
            store.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "secret1".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            tls = context;
        }
        return tls;
    }

    /** LoginToFB, then the login screen's result comes back to the game and Graph answers. */
    private void logIn() {
        FacebookAdapter.LoginToFB();
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.facebook.login", login.intent.getAction());
        game.onActivityResult(login.requestCode, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The connect state once it leaves the given one (the server is asked on a worker thread). */
    private static int stateAfter(int state) throws InterruptedException {
        for (int i = 0; i < 200 && FacebookAdapter.GetFBConnectState() == state; i++) {
            Thread.sleep(25);
        }
        return FacebookAdapter.GetFBConnectState();
    }

    @Test
    public void loginRegistersANewAccountAndFriendsReachTheNativeGame() throws Exception {
        System.setProperty("stub.facebook.id", "fb7");
        System.setProperty("stub.facebook.token", "tok7");
        System.setProperty("stub.facebook.friends", "f1:Ann");
        replies.put("/login", "0");
        replies.put("/register", "<RESULT><LC>LC-7</LC></RESULT>");
        logIn();
        assertEquals(3, stateAfter(1));
        assertEquals("LC-7", FacebookAdapter.GetFacebookLc());
        assertEquals("/login?app=app1&id=fb7&token=tok7&acct=&code=&msg= cookie=null referer=null", requests.get(0));
        assertEquals("/register cookie=sid=login; referer=" + base + "/count", requests.get(1));

        FacebookAdapter.ReqFriendsFromFB();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeCalls.heard().toString(), NativeCalls.heard(
                "JavaCallCHaveFbFriendsReceived({\"id\":\"fb7\",\"name\":\"fb7\",\"friends\":{\"data\":[{\"id\":\"f1\",\"name\":\"Ann\"}]"));
    }

    @Test
    public void cancelledLoginFailsAndTheWebSupportLoginReportsIt() throws Exception {
        System.setProperty("game.GetLastFbAccount", "amy");
        replies.put("/login", "LC-W");
        logIn();
        assertEquals(2, FacebookAdapter.GetFBConnectState());
        assertTrue(requests.isEmpty());

        FacebookAdapter.DoWebSupporLoginFB();
        assertEquals(3, stateAfter(2));
        assertEquals("LC-W", FacebookAdapter.GetFacebookLc());
        assertEquals("/login?app=app1&id=&token=&acct=amy&code=isCancelled(ClientDefine)&msg=玩家取消(ClientDefine)"
                + " cookie=null referer=null", requests.get(0));
    }

    @Test
    public void serverRefusalsFailTheLogin() throws Exception {
        System.setProperty("stub.facebook.id", "fb8");
        replies.put("/login", "-99");
        logIn();
        assertEquals(2, stateAfter(1));

        replies.put("/login", "0");
        replies.put("/register", "<MESSAGE><![CDATA[<b>taken</b>]]></MESSAGE>");
        logIn();
        assertEquals(2, stateAfter(1));
        assertEquals("", FacebookAdapter.GetFacebookLc());
        assertEquals(3, requests.size());
    }

    @Test
    public void eventsAndTheSharedLinkReachTheStandIn() {
        FacebookAdapter.SendFBEvent("level_up", 3f);
        FacebookAdapter.SendFBPurchaseEvent("TWD", "gem", "sku1", 2f);
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("logEvent level_up valueToSum=3.0"));
        assertTrue(logged.toString(), logged.contains("logEvent fb_mobile_purchase {fb_content_id=sku1, "
                + "fb_content_type=gem, fb_currency=TWD, fb_num_items=2.0}"));

        GameAppBase.ShareLinkToFB("https://share.example/room", "join me");
        Intent share = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("https://share.example/room", share.getStringExtra("link"));
        assertEquals("join me", share.getStringExtra("quote"));
    }
}

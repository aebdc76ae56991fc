package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The nickname registration against a local server that stands in for the game's site. */
@RunWith(RobolectricTestRunner.class)
public class NicknameRegisterTest {
    private HttpServer server;
    private String base;
    private volatile String reply = "";
    private volatile String query;
    private volatile String referer;
    private volatile String body;

    @Before
    public void serve() throws Exception {
        NativeCalls.clear();
        Robolectric.buildActivity(mjstar31.class, new Intent()).setup();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apply", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("game.GetNickNameRegisterUrl", base + "/apply?mode=1");
        System.setProperty("game.GetNickNameRefererUrl", base + "/");
        System.setProperty("game.GetLocalizedStringWithCPlus.STRING_SYSTEM_INFO", "System info");
        GameConfig.ReloadGameConfigWithJava();
        NicknameRegister.InitNicknameRegister();
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("game.GetNickNameRegisterUrl");
        System.clearProperty("game.GetNickNameRefererUrl");
        System.clearProperty("game.GetLocalizedStringWithCPlus.STRING_SYSTEM_INFO");
        GameConfig.ReloadGameConfigWithJava();
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        query = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery();
        referer = exchange.getRequestHeaders().getFirst("Referer");
        body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] bytes = reply.getBytes("Big5");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Waits for the outcome, then for the worker to let go of its busy flag. */
    private static void waitFor(String alert) throws Exception {
        Field busy = NicknameRegister.class.getDeclaredField("m_isNicknameSend");
        busy.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while ((!NativeCalls.heard(alert) || busy.getBoolean(NicknameRegister.GetInstance()))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(NativeCalls.heard().toString(), NativeCalls.heard(alert));
        assertFalse(busy.getBoolean(NicknameRegister.GetInstance()));
    }

    @Test
    public void nicknameIsPostedInBig5AndTheReplyGivesTheOutcome() throws Exception {
        reply = "<RESULT><STATE>0</STATE><MESSAGE><![CDATA[<b>Welcome</b>]]></MESSAGE>"
                + "<NICKNAME><![CDATA[阿美2]]></NICKNAME></RESULT>";
        NicknameRegister.SendNicknameForRegisterByJava("LC9", "阿美", 3);
        waitFor("ShowAlert(Welcome, System info)");

        assertEquals("POST mode=1&lc=LC9", query);
        assertEquals(base + "/", referer);
        assertTrue(body, body.startsWith("f_strNickname=") && body.endsWith("&f_nAvatraNo=3"));
        String nickname = body.substring("f_strNickname=".length(), body.indexOf('&'));
        assertEquals("阿美", URLDecoder.decode(nickname, "Big5"));
        assertTrue(NicknameRegister.GetIsRegisterSuccess());
        assertEquals("阿美2 ", NicknameRegister.GetSuggestNickNameByJava());
    }

    @Test
    public void emptyNicknameIsRefusedAndAFailedPostIsAnUnknownError() throws Exception {
        reply = "<STATE>1</STATE><MESSAGE><![CDATA[Enter a nickname]]></MESSAGE>";
        NicknameRegister.SendNicknameForRegisterByJava("LC9", "", 0);
        waitFor("ShowAlert(Enter a nickname, System info)");
        assertEquals("f_strNickname=&f_nAvatraNo=0", body);
        assertFalse(NicknameRegister.GetIsRegisterSuccess());
        assertEquals("", NicknameRegister.GetSuggestNickNameByJava());

        server.stop(0);
        NicknameRegister.SendNicknameForRegisterByJava("LC9", "Amy", 0);
        waitFor("ShowAlert(Unknown Error!, System info)");
        assertFalse(NicknameRegister.GetIsRegisterSuccess());
    }
}

package com.fensaria.utility;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fensaria.mjstar31.mjstar31;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The CDN config values of the environment the native game names, from its two XML files. */
@RunWith(RobolectricTestRunner.class)
public class CDNReaderTest {
    private static final String[] SETTINGS = {"game.GetCdnConfigDomain", "game.GetGtConfigUrl",
            "game.GetGameConfigUrl", "game.GetBundleIdentifier", "game.GetGtBoardContentUrl",
            "game.GetFacebookLoginUrl", "game.GetNickNameRegisterUrl", "game.GetNickNameRefererUrl"};
    private HttpServer server;
    private String base;

    /** The config singletons are made once per run; start them afresh as a new game would. */
    private static void forget() throws Exception {
        for (Class<?> type : new Class<?>[] {DefaultConfig.class, CDNReader.class}) {
            Field field = type.getDeclaredField(type == CDNReader.class ? "g_cdnReader" : "g_config");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void serve(String path, String xml) {
        server.createContext(path, exchange -> {
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Before
    public void serve() throws Exception {
        Robolectric.buildActivity(mjstar31.class, new Intent()).setup();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/gt/config.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Config>"
                + "<InternalTest><Host>in.example</Host><Only>internal</Only></InternalTest>"
                + "<ExternalTest>\n <Host>ext.example</Host>\n <Cdn>cdn-gt</Cdn>\n</ExternalTest></Config>");
        serve("/com.fensaria.mjstar31/config.xml",
                "<Config><ExternalTest><Cdn>cdn-game</Cdn></ExternalTest></Config>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("game.GetCdnConfigDomain", "ExternalTest");
        System.setProperty("game.GetGtConfigUrl", base + "/gt/config.xml");
        System.setProperty("game.GetGameConfigUrl", base + "/%s/config.xml");
        System.setProperty("game.GetBundleIdentifier", "com.fensaria.mjstar31");
        System.setProperty("game.GetGtBoardContentUrl", "http://127.0.0.1/board");
        System.setProperty("game.GetFacebookLoginUrl", "http://127.0.0.1/fb");
        System.setProperty("game.GetNickNameRegisterUrl", "http://127.0.0.1/nick");
        System.setProperty("game.GetNickNameRefererUrl", "http://127.0.0.1/nick-ref");
        GameConfig.ReloadGameConfigWithJava();
        forget();
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
        GameConfig.ReloadGameConfigWithJava();
        forget();
    }

    @Test
    public void valueOfTheKeyComesFromTheEnvironmentsXml() {
        CDNReader reader = CDNReader.GetInstance();
        assertEquals("ext.example", reader.GetValueByKey("Host"));
        // the game's own file is read last and wins over the shared one
        assertEquals("cdn-game", reader.GetValueByKey("Cdn"));
        assertEquals("", reader.GetValueByKey("Only"));
    }

    @Test
    public void anEmptyElementKeepsTheKeysAfterIt() {
        serve("/empty/config.xml", "<Config><ExternalTest><Note/><Host>after.example</Host></ExternalTest></Config>");
        System.setProperty("game.GetGtConfigUrl", base + "/empty/config.xml");
        assertEquals("after.example", CDNReader.GetInstance().GetValueByKey("Host"));
    }

    @Test
    public void aSecondCallerWaitsUntilTheXmlIsRead() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        byte[] xml = "<Config><ExternalTest><Host>late.example</Host></ExternalTest></Config>".getBytes(StandardCharsets.UTF_8);
        server.createContext("/late/config.xml", exchange -> {
            asked.countDown();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, xml.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(xml);
            }
        });
        System.setProperty("game.GetGtConfigUrl", base + "/late/config.xml");
        ExecutorService callers = Executors.newFixedThreadPool(2);
        callers.submit(CDNReader::GetInstance);
        asked.await(5, TimeUnit.SECONDS);
        Future<String> second = callers.submit(() -> CDNReader.GetInstance().GetValueByKey("Host"));
        Thread.sleep(300);
        answer.countDown();
        assertEquals("late.example", second.get(5, TimeUnit.SECONDS));
        callers.shutdown();
    }

    @Test
    public void defaultConfigTakesItsBoardAndNicknameUrlsFromTheGame() {
        DefaultConfig config = DefaultConfig.GetInstance();
        assertEquals("http://127.0.0.1/board", config.GT_BOARD_CONTENT_URL);
        assertEquals("http://127.0.0.1/nick", config.NICKNAME_REGISTER_URL);
        assertEquals("http://127.0.0.1/nick-ref", config.NICKNAME_REGISTER_URL_REF);
    }
}

package com.fensaria.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Images are downloaded once into the cache and native hears where they are. */
@RunWith(RobolectricTestRunner.class)
public class CacheFileTest {
    private static final byte[] IMAGE = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
    private final AtomicInteger served = new AtomicInteger();
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/facebook/me.jpg");
            if (found) {
                served.incrementAndGet();
            }
            exchange.sendResponseHeaders(found ? 200 : 404, found ? IMAGE.length : -1);
            exchange.getResponseBody().write(found ? IMAGE : new byte[0]);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Robolectric.buildActivity(mjstar31.class, new Intent()).setup();
        NativeCalls.clear();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void imageIsDownloadedOnceAndItsPathGoesToNative() throws Exception {
        String url = base + "/facebook/me.jpg";
        assertTrue(CacheFile.getImagePath(url).startsWith("0"));

        CacheFile.getImagePath(url, "7");
        String heard = NativeCalls.heard().get(0);
        assertTrue(heard, heard.matches("nativeCallGetImageLocation\\(/.*\\.jpg\\.igs, 7\\)"));
        String path = heard.substring("nativeCallGetImageLocation(".length(), heard.length() - ", 7)".length());
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(path).toPath()));

        CacheFile.getImagePath(url, "8");
        assertEquals("nativeCallGetImageLocation(" + path + ", 8)", NativeCalls.heard().get(1));
        assertEquals(1, served.get());
        assertEquals("1" + path, CacheFile.getImagePath(url));
    }

    @Test
    public void aBrokenDownloadLeavesNoImageInTheCache() throws Exception {
        server.createContext("/facebook/cut.jpg", exchange -> {
            // the connection drops after the first part of a chunked answer
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(IMAGE);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        String url = base + "/facebook/cut.jpg";
        assertThrows(IOException.class, () -> CacheFile.getImagePath(url, "5"));
        assertTrue(CacheFile.getImagePath(url).startsWith("0"));
    }

    @Test
    public void aMissingImageGivesNativeAnEmptyPath() throws Exception {
        CacheFile.getImagePath(base + "/gone.png", "9");
        assertEquals("nativeCallGetImageLocation(, 9)", NativeCalls.heard().get(0));
    }
}

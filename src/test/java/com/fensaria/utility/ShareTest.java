package com.fensaria.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.fensaria.mjstar31.mjstar31;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** The share chooser and the LINE link carry their content (ShareLinkToFB: FacebookLoginTest). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private mjstar31 game;
    private ShadowPackageManager packages;

    @Before
    public void start() {
        game = Robolectric.buildActivity(mjstar31.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        packages = shadowOf(game.getPackageManager());
    }

    /** An installed app that takes the intents of the filter. */
    private ComponentName install(String pkg, String activity, IntentFilter filter) {
        ComponentName app = new ComponentName(pkg, activity);
        packages.addActivityIfNotPresent(app);
        packages.addIntentFilterForActivity(app, filter);
        return app;
    }

    /** What ShareThree put in the chooser it started. */
    private Intent chooser(boolean shared) {
        assertTrue(shared);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void shareThreeOffersTheImageThroughTheFileProviderWithoutInstagram() {
        ComponentName instagram = install("com.instagram.android", "com.instagram.share.Handler", IntentFilter.create(Intent.ACTION_SEND, "*/*"));
        File image = new File(game.getFilesDir(), "share/card.png");

        Intent chooser = chooser(GameAppBase.ShareThree("my card", null, image.getPath(), false));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("my card", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.fensaria.mjstar31.provider/files/share/card.png", stream.toString());
        assertArrayEquals(new Object[] {instagram}, chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
    }

    @Test
    public void shareThreeTextAndLinkKindsAndTheFacebookExclusion() {
        Intent send = chooser(GameAppBase.ShareThree("hi", null, null, false)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));

        send = chooser(GameAppBase.ShareThree(null, "https://room.example/1", null, false)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://room.example/1", send.getStringExtra(Intent.EXTRA_TEXT));

        File image = new File(game.getCacheDir(), "shot.png");
        ComponentName facebook = install("com.facebook.katana", "com.facebook.composer.Share", IntentFilter.create(Intent.ACTION_SEND, "*/*"));
        install("com.instagram.android", "com.instagram.share.Handler", IntentFilter.create(Intent.ACTION_SEND, "*/*"));
        Intent chooser = chooser(GameAppBase.ShareThree("hi", "https://room.example/1", image.getPath(), true));
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", send.getType());
        assertEquals("hi https://room.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://com.fensaria.mjstar31.provider/cache/shot.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertArrayEquals(new Object[] {facebook}, chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
    }

    @Test
    public void friendThemeLinkOpensLineWithTheTextOnlyWhenLineIsThere() {
        assertFalse(GameAppBase.ShareFriendThemeLinkToLine("join", "https://room.example/7"));
        assertNull(shadowOf(game).getNextStartedActivity());

        IntentFilter line = new IntentFilter(Intent.ACTION_VIEW);
        line.addDataScheme("line");
        install("jp.naver.line.android", "jp.naver.line.android.activity.SchemeActivity", line);
        assertTrue(GameAppBase.ShareFriendThemeLinkToLine("join me", "https://room.example/7"));
        assertEquals("line://msg/text/join+me%0Ahttps%3A%2F%2Froom.example%2F7",
                shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(GameAppBase.ShareFriendThemeLinkToLine("join me", ""));
        assertEquals("line://msg/text/join+me", shadowOf(game).getNextStartedActivity().getDataString());
    }
}

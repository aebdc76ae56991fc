package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;
import com.fensaria.mjstar31.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** The Google, LINE and WeChat logins, each signed in and refused or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private static final String[] ACCOUNTS = {"stub.google.id", "stub.google.name", "stub.google.token",
            "stub.line.id", "stub.line.token", "stub.wechat.token", "stub.wechat.installed"};
    private mjstar31 game;

    @Before
    public void startGame() {
        NativeCalls.clear();
        game = Robolectric.buildActivity(mjstar31.class).setup().get();
    }

    @After
    public void forgetAccounts() {
        for (String key : ACCOUNTS) {
            System.clearProperty(key);
        }
    }

    /** Google answers on a worker thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleLog")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void googleLoginGivesTheAccountToTheNativeGameAndLogoutClears() throws Exception {
        System.setProperty("stub.google.id", "g1");
        System.setProperty("stub.google.name", "Gina");
        System.setProperty("stub.google.token", "gtok");
        GoogleLoginController.GoogleLogin();
        await(() -> NativeCalls.heard("getGoogleLoginControlleraccessToken("));
        assertTrue(NativeCalls.heard("getGoogleLoginControlleraccessToken(0, g1, Gina, gtok)"));

        GoogleLoginController.GoogleLoginOut();
        await(() -> logged("google注销登录成功"));
    }

    @Test
    public void cancelledGoogleLoginGivesTheNativeGameNothing() throws Exception {
        GoogleLoginController.GoogleLogin();
        await(() -> logged("Error getting (or preparing) credential"));
        assertFalse(NativeCalls.heard("getGoogleLoginControlleraccessToken("));
    }

    @Test
    public void lineLoginResultGivesTheTokenToTheNativeGame() {
        System.setProperty("stub.line.id", "L1");
        System.setProperty("stub.line.token", "ltok");
        GameAppBase.LineLoginAppTpApp("1657");
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.linecorp.linesdk.LOGIN", login.intent.getAction());
        assertEquals("1657", login.intent.getStringExtra("channel_id"));

        game.onActivityResult(login.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(NativeCalls.heard("getLineLoginaccessToken(true, ltok, , )"));
    }

    @Test
    public void cancelledLineLoginReachesTheNativeGameAndOtherResultsDoNot() {
        GameAppBase.LineLoginAppTpApp("1657");
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        game.onActivityResult(login.requestCode + 1, Activity.RESULT_OK, new Intent());
        assertFalse(NativeCalls.heard("getLineLoginaccessToken("));

        game.onActivityResult(login.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertTrue(NativeCalls.heard().toString(), NativeCalls.heard("getLineLoginaccessToken(false, , CANCEL, "));
    }

    @Test
    public void wechatLoginAnswersThroughWXEntryActivity() {
        System.setProperty("stub.wechat.token", "wcode");
        WechatLoginController.Wechatlogin();
        Intent answer = shadowOf(game).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertNotNull(game.getPackageManager().resolveActivity(answer, 0));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        // onResp hands over state, lang, country and code in the controller's argument slots.
        assertTrue(NativeCalls.heard().toString(),
                NativeCalls.heard("getWechatLoginControlleraccessToken(0, wechat_sdk_demo_test, zh_CN, CN, wcode)"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelledOrImpossibleWechatLoginReachesTheNativeGameAsSuch() {
        System.setProperty("stub.wechat.installed", "false");
        WechatLoginController.Wechatlogin();
        assertNull(shadowOf(game).getNextStartedActivity());

        System.clearProperty("stub.wechat.installed");
        WechatLoginController.Wechatlogin();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(game).getNextStartedActivity()).create();
        assertTrue(NativeCalls.heard().toString(), NativeCalls.heard("getWechatLoginControlleraccessToken(-2, , , , )"));
    }
}

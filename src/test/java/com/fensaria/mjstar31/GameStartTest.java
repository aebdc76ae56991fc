package com.fensaria.mjstar31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.fensaria.utility.AppsFlyerManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fensaria.utility.GameAppBase;
import com.fensaria.utility.GameConfig;
import com.fensaria.utility.UrlConnect;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The start, deep links, the push tap, the back key and the network state. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private static final String LINK = "igsappgameid501306812://billing/open";

    @Before
    public void listen() {
        NativeCalls.clear();
    }

    private static ActivityController<mjstar31> start(Intent intent) {
        ActivityController<mjstar31> game = Robolectric.buildActivity(mjstar31.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?" + query));
    }

    @Test
    public void launcherStartsTheGameWithEveryManagerSetUp() {
        // as a lobby opens the game: the package's launch intent with the lobby's login
        Intent lobby = new Intent(Intent.ACTION_MAIN).putExtra("userName", "amy").putExtra("checkKey", "k1");
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class, lobby).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(mjstar31.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        mjstar31 game = start(next).get();
        assertTrue(game.isResumed());
        assertSame(game, Cocos2dxActivity.getContext());
        assertSame(game, UrlConnect.curActivity);
        assertNotNull(UrlConnect.mBillingMgr);
        assertTrue(NativeCalls.heard("NewPlayerOutFlowFromOnStart("));
        assertTrue(NativeCalls.heard("SetIsAutoLoginFromLobby(amy, k1)"));
    }

    @Test
    public void launchLinksReachTheNativeGetters() {
        start(link("room_id=12&type=shinycard&cardid=5&recipient=7&recipientname=Amy"));
        assertEquals(12, GameAppBase.GetFriendThemeRoomIdByUrl());
        assertEquals(0, GameAppBase.GetFriendThemeRoomIdByUrl());
        assertEquals(5, GameAppBase.GetShinyCardIdByUrl());
        assertEquals("Amy", GameAppBase.GetShinyCardRecipientNameByUrl());

        start(link("room_id=x1&excard=EX1&type=serial&num=SN-1"));
        assertEquals(0, GameAppBase.GetFriendThemeRoomIdByUrl());
        assertEquals("EX1", GameAppBase.GetNewsSerailExcardByUrl());
        assertEquals("SN-1", GameAppBase.GetAutoSerialNumberByUrl());
        assertTrue(NativeCalls.heard().contains("NewPlayerOutFlowFromOnStart()"));
        assertFalse(NativeCalls.heard("JavaCallOnResume"));
    }

    @Test
    public void linksOfARunningGameReachTheNativeGameOnResume() {
        ActivityController<mjstar31> game = start(new Intent());
        game.pause().newIntent(link("room_id=12")).resume();
        assertTrue(NativeCalls.heard("JavaCallOnResumeGoToFriendTheme(12)"));
        game.pause().newIntent(link("excard=EX1&type=aiomech_gift&arg1=a&arg3=c")).resume();
        assertTrue(NativeCalls.heard("JavaCallLuaGameAppAutoLogout()"));
        assertTrue(NativeCalls.heard("JavaCallOnResumeAIOMechArgInfo(type=aiomech_gift&arg1=a&arg3=c)"));
        game.pause().newIntent(link("type=openfullweb&url=https%3A%2F%2Fweb.example%2Fa%3Fb%3D1")).resume();
        assertTrue(NativeCalls.heard("JavaCallFullWeb(https://web.example/a?b=1)"));
        NativeCalls.clear();
        game.pause().resume();
        assertFalse(NativeCalls.heard("JavaCall"));
    }

    @Test
    public void linksWithANonNumericCardOrNoUrlAreDropped() {
        ActivityController<mjstar31> game = start(link("type=shinycard&cardid=5&recipient=amy&recipientname=Amy"));
        assertEquals(0, GameAppBase.GetShinyCardIdByUrl());
        game.pause().newIntent(link("type=shinycard&cardid=x5&recipient=7&recipientname=Amy")).resume();
        game.pause().newIntent(link("type=openweb")).resume();
        assertFalse(NativeCalls.heard("JavaCall"));
    }

    @Test
    public void newIntentsCarryTheMyCardReturnAndTheLobbyLogin() {
        ActivityController<mjstar31> game = start(new Intent());
        game.newIntent(link("ReturnCode=1&Amount=50&Currency=TWD"));
        assertTrue(NativeCalls.heard("JavaCallLoadWeb(https://payment.example/bank/MyBillingPay/settle.aspx"
                + "?ReturnCode=1&ReturnMsg=null&PayResult=null&PaymentType=null&Amount=50&Currency=TWD"));

        NativeCalls.clear();
        Intent lobby = new Intent().putExtra("userName", "amy").putExtra("checkKey", "k1");
        game.newIntent(lobby);
        assertEquals("ForceLogout()", NativeCalls.heard().get(0));
        assertTrue(NativeCalls.heard("SetIsAutoLoginFromLobby(amy, k1)"));
    }

    @Test
    public void pushTapReachesTheNativeGameAndAppsFlyer() {
        ReflectionHelpers.setStaticField(AppsFlyerManager.class, "isInit", false);
        ShadowLog.clear();
        // a cold tap: the notification's intent starts the game
        start(new Intent().putExtra("FCM_MESSAGE", "{\"id\":3}").putExtra("DESC", "come back").putExtra("KEY", "3"));
        assertTrue(NativeCalls.heard("PushNotificationClick({\"id\":3})"));
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            sent |= item.msg.startsWith("logEvent LOST_THREE_DAY");
        }
        assertTrue(sent);
    }

    @Test
    public void backKeyAndNetworkStateReachTheNativeGame() throws Exception {
        mjstar31 game = start(new Intent()).get();
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(NativeCalls.heard("ClickBackBtn()"));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeCalls.heard("SetNetWorkState(false)"));

        // back online, the purchase check runs: an owned item is consumed
        System.setProperty("game.GetIAPConsumeItemEnabeld", "1");
        GameConfig.ReloadGameConfigWithJava();
        BillingClient.ownedForTests.add(new Purchase("{\"productId\":\"coins\",\"purchaseToken\":\"t1\"}", "sig"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("game.GetIAPConsumeItemEnabeld");
        GameConfig.ReloadGameConfigWithJava();
        assertTrue(NativeCalls.heard("SetNetWorkState(true)"));
        assertTrue(BillingClient.ownedForTests.isEmpty());
    }
}

package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The device and clipboard facts, opening a URL, the store or another app, toast and exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    private static final String OTHER = "com.example.othergame";
    private mjstar31 game;

    @Before
    public void start() {
        NativeCalls.clear();
        game = Robolectric.buildActivity(mjstar31.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) UrlConnect.curActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Intent nextStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Intent started;
        while ((started = shadowOf(game).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void gettersGiveTheDevicesValues() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 300L << 20;
        memory.totalMem = 2048L << 20;
        memory.lowMemory = true;
        shadowOf(game.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(300, UrlConnect.ReadAvailMem());
        assertEquals(2048, UrlConnect.ReadTotalMem());
        assertTrue(UrlConnect.igsLowMemCanUse());

        shadowOf(game.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier One");
        assertEquals("Carrier One", UrlConnect.getCarrierName());
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi", UrlConnect.getConnectedType());
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("", UrlConnect.getConnectedType());
        assertTrue(UrlConnect.isNetworkConnected());

        assertFalse(GameAppBase.GetIsGooglePC());
        shadowOf(game.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(GameAppBase.GetIsGooglePC());
    }

    @Test
    public void big5BytesBecomeText() throws Exception {
        assertEquals("阿美", UrlConnect.getUTF8FromBig5("阿美".getBytes("Big5")));
    }

    @Test
    public void emulatorCheckLooksAtTheBuild() {
        assertFalse(GameAppBase.GetIsFeatures());
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15");
        assertTrue(GameAppBase.GetIsFeatures());
        ShadowBuild.setFingerprint("brand/phone:15");
        ShadowBuild.setProduct("vbox86p");
        assertTrue(GameAppBase.GetIsFeatures());
    }

    @Test
    public void clipboardKeepsWhatTheGameCopied() {
        ClipboardManager clipboard = game.getSystemService(ClipboardManager.class);
        clipboard.clearPrimaryClip();
        assertEquals("", GameAppBase.GetStringFromClipboard());
        GameAppBase.CopyStringToClipboard("invite 42");
        assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("invite 42", GameAppBase.GetStringFromClipboard());
    }

    @Test
    public void urlStoreAndOtherAppOpen() throws Exception {
        UrlConnect.connectUrl("https://news.example/a");
        assertEquals("https://news.example/a", nextStarted().getDataString());
        UrlConnect.openStore("market://details?id=" + OTHER);
        assertEquals("market://details?id=" + OTHER, nextStarted().getDataString());

        assertFalse(GameAppBase.IsAppInstalled(game, OTHER));
        UrlConnect.openGooglePlay(OTHER, "amy", "k1");
        assertEquals("market://details?id=" + OTHER, nextStarted().getDataString());

        PackageInfo other = new PackageInfo();
        other.packageName = OTHER;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = OTHER;
        PackageManager pm = game.getPackageManager();
        shadowOf(pm).installPackage(other);
        ComponentName main = new ComponentName(OTHER, OTHER + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        assertTrue(GameAppBase.IsAppInstalled(game, OTHER));
        assertTrue(UrlConnect.CheckAppIsInstalled(OTHER));

        UrlConnect.openGooglePlay(OTHER, "amy", "k1");
        Intent launch = nextStarted();
        assertEquals(main, launch.getComponent());
        assertEquals("amy", launch.getStringExtra("userName"));
        assertEquals("k1", launch.getStringExtra("checkKey"));
    }

    @Test
    public void toastAndExitDialogShow() {
        UrlConnect.setToast("saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        UrlConnect.exitGameChick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertTrue(NativeCalls.heard("CallExitGame()"));
    }
}

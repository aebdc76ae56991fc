/*
 * Starts install tracking for an app. It first sets up the shared DeviceInfo state from the app
 * id, key and application context. If the launching Activity's URI carries a click_id, it stores
 * that id, then hands the rest of the work to a background TrackerThread. The setter methods only
 * forward flags and refresh credentials to DeviceInfo.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import net.jalnedor.appdriver.sdk.asia.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.asia.compress.DeviceInfo;
import net.jalnedor.appdriver.sdk.asia.compress.TrackerThread;

public final class AppDriverTracker {
    private static boolean started = false;

    // Deletes the stored install "sendComplete" markers whose names carry no cid.
    private static void clearPendingInstallFiles() {
        // The lookahead rejects any name where "cid" follows "install", so
        // "a_install_sendComplete" is deleted but "install_cid1_sendComplete" is kept.
        File[] files = DeviceInfo.context.getFilesDir().listFiles(AppDriverUtil.createRegexFilter(".*install(?!.*cid).*sendComplete"));
        for (File file : files) {
            DeviceInfo.context.deleteFile(file.getName());
        }
    }

    private static void startTracking(Context context, int appId, String appKey, int startOption, String extra, String reserved) {
        // clearPendingInstallFiles reads DeviceInfo.context, so this initialization has to come
        // before it.
        DeviceInfo.init(appId, appKey, context.getApplicationContext());
        DeviceInfo.ensureUuidIfNull(extra);
        try {
            if (context instanceof Activity) {
                Intent intent = ((Activity) context).getIntent();
                Uri data = intent.getData();
                if (data != null) {
                    String clickId = data.getQueryParameter("click_id");
                    if (clickId != null) {
                        AppDriverUtil.logInfo("AppDriverTracker", "click_id: " + clickId);
                        // Only a launch whose URI carries click_id clears the markers; launches
                        // without a URI or without the parameter leave them in place.
                        clearPendingInstallFiles();
                        AppDriverUtil.writeFile("appdriver_click_id", clickId);
                    }
                }
            }
            // new Handler() binds to the calling thread's Looper, so tracking must start on a
            // thread that has one, such as the main thread.
            new TrackerThread(context, new Handler(), startOption, null).start();
        } catch (NullPointerException e) {
        } catch (ClassCastException e2) {
        } catch (UnsupportedOperationException e3) {
        }
    }

    public static void requestAppDriver(Context context, int appId, String appKey) {
        // The plain entry point always uses start option 0 and no extra values.
        startTracking(context, appId, appKey, 0, null, null);
    }

    public static void setDevMode(boolean enabled) {
        DeviceInfo.setTestMode(enabled);
    }

    public static void setRefresh(int refreshTime, String schemeUrl) {
        DeviceInfo.setRefresh(refreshTime, schemeUrl);
    }

    public static void setTestMode(boolean enabled) {
        DeviceInfo.setDebugEnabled(enabled);
    }

    public static void setVerboseMode(boolean enabled) {
        DeviceInfo.setVerbose(enabled);
    }
}

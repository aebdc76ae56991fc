/*
 * Receives the scheduler's alarm and dismissal broadcasts and routes them. Intents whose type
 * extra is "universal_card" go to UniversalCardManager; all others must carry a red-rain type and
 * go to AndroidLiveActivityManager. The manager is initialized with the application context before
 * any routing, and every rejected or failed case is only logged.
 */
package com.fensaria.mjstar31.liveactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class RedRainAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AIO.LiveActivity";

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (context == null || intent == null) return;
        try {
            final Context app = context.getApplicationContext();
            AndroidLiveActivityManager.initialize(app);
            final String action = intent.getAction();

            // Checked before the action tests, so a universal-card intent never reaches the
            // red-rain branches, whose type check would reject it.
            if ("universal_card".equals(intent.getStringExtra(RedRainLocalScheduler.EXTRA_TYPE))) {
                if (RedRainLocalScheduler.ACTION_ALARM.equals(action)) {
                    // Refresh runs on a worker thread; the broadcast is finished when it is done.
                    final BroadcastReceiver.PendingResult pending = goAsync();
                    new Thread(new Runnable() {
                        @Override public void run() {
                            try { UniversalCardManager.onAlarmWithRefresh(app); }
                            catch (Throwable error) { Log.w(TAG, "universal card alarm thread failed"); }
                            finally { if (pending != null) pending.finish(); }
                        }
                    }, "uc-alarm").start();
                } else if (RedRainLocalScheduler.ACTION_DISMISSED.equals(action)) {
                    // The window key extra is passed through unchecked here, null included.
                    UniversalCardManager.onDismissed(
                        intent.getStringExtra(RedRainLocalScheduler.EXTRA_WINDOW_KEY));
                } else {
                    Log.w(TAG, "universal card receiver rejected reason=action");
                }
                return;
            }

            if (RedRainLocalScheduler.ACTION_ALARM.equals(action)) {
                String type = intent.getStringExtra(RedRainLocalScheduler.EXTRA_TYPE);
                if (RedRainLocalScheduler.isRedRainType(type)) {
                    AndroidLiveActivityManager.onRedRainAlarm(type);
                } else {
                    Log.w(TAG, "redrain alarm rejected reason=type action=" + action);
                }
                return;
            }

            if (RedRainLocalScheduler.ACTION_DISMISSED.equals(action)) {
                String type = intent.getStringExtra(RedRainLocalScheduler.EXTRA_TYPE);
                String windowKey = intent.getStringExtra(RedRainLocalScheduler.EXTRA_WINDOW_KEY);
                // A red-rain dismissal needs both a red-rain type and a non-empty window key.
                if (RedRainLocalScheduler.isRedRainType(type)
                    && windowKey != null
                    && windowKey.length() > 0) {
                    AndroidLiveActivityManager.onRedRainDismissed(type, windowKey);
                } else {
                    Log.w(TAG, "redrain dismiss rejected reason=type_or_key");
                }
                return;
            }

            Log.w(TAG, "redrain receiver rejected reason=action");
        } catch (RuntimeException ignored) {
            Log.w(TAG, "redrain receiver failed");
        }
    }
}

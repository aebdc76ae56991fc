package com.fensaria.mjstar31;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: the README's start command. Robolectric stands in for Android: this launches the
 * launcher activity as Android does, follows the intent it starts to mjstar31, runs that to
 * resumed and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        NativeCalls.clear();
        ActivityController<PermissionActivity> launcher = Robolectric.buildActivity(PermissionActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        System.out.println("start: PermissionActivity finishing=" + launcher.get().isFinishing()
                + ", started " + next.getComponent().getClassName());

        ActivityController<mjstar31> game = Robolectric.buildActivity(mjstar31.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("start: " + game.get().getClass().getName() + " resumed="
                + game.get().isResumed() + ", finishing=" + game.get().isFinishing());

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log: " + item.tag + ": " + item.msg);
        }
        System.out.println("start: the native game heard " + NativeCalls.heard().size() + " calls");
    }
}

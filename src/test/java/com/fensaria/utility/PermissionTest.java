package com.fensaria.utility;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The permission checks and their answers, the notification settings, the torch. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private mjstar31 game;
    private ShadowApplication app;

    @Before
    public void start() {
        NativeCalls.clear();
        game = Robolectric.buildActivity(mjstar31.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        app = shadowOf(game.getApplication());
        app.denyPermissions(CAMERA, RECORD_AUDIO);
    }

    private ShadowActivity.PermissionsRequest asked(String permission, int code) {
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        assertEquals(code, request.requestCode);
        return request;
    }

    @Test
    public void grantedAnswersTrueElseTheRequestGoesOut() {
        assertFalse(GameAppBase.checkVoicePermission());
        ShadowActivity.PermissionsRequest last = asked(RECORD_AUDIO, 2);

        app.grantPermissions(RECORD_AUDIO);
        assertTrue(GameAppBase.checkVoicePermission());
        assertSame(last, shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void cameraAnswerOpensTheCameraOrCancelsTheGamesCapture() {
        assertFalse(GameAppBase.checkCameraPermission());
        asked(CAMERA, 1);
        game.onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {PERMISSION_DENIED});
        assertTrue(NativeCalls.heard("cancelCapturePic("));

        app.grantPermissions(CAMERA);
        game.onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(game).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void notificationSettingOpensForThisApp() {
        GameAppBase.GotoNotificationSetting();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(game.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void torchFollowsOpenAndCloseFlashWhenTheCameraIsAllowed() {
        CameraManager cameras = game.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        app.grantPermissions(CAMERA);
        GameAppBase.OpenFlash();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        GameAppBase.CloseFlash();
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        app.denyPermissions(CAMERA);
        GameAppBase.OpenFlash();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // asked with the torch's own code, so the answer does not start the photo camera
        asked(CAMERA, 3);
    }
}

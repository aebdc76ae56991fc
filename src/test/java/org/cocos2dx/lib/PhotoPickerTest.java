package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fensaria.utility.MediaStoreProvider.png;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.FileProvider;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;
import com.fensaria.utility.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;


/** PhotoPicker's album and camera hand the image's pixels to native, or the cancel. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    private mjstar31 game;

    @Before
    public void start() {
        MediaStoreProvider.install();
        game = Robolectric.buildActivity(mjstar31.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NativeCalls.clear();
    }

    /** The app that was started for a result answers it, through the game's onActivityResult. */
    private void answer(int resultCode, Intent data) {
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumPickReachesNativeResizedToAtMost1200AndACancelToo() throws Exception {
        PhotoPicker.openAlbum();
        Intent album = shadowOf(game).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals("image/*", album.getType());
        answer(Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add("dog.png", 2400, 600)));
        // 1200 x 300 ARGB pixels
        assertEquals("onImageSaved(byte[1440000], 1440000, 1200, 300)", NativeCalls.heard().get(0));

        PhotoPicker.openAlbum();
        answer(Activity.RESULT_CANCELED, new Intent());
        assertEquals("onImageCancel()", NativeCalls.heard().get(1));
    }

    @Test
    public void albumPickFromAnotherProviderIsTurnedByItsExifOrientation() throws Exception {
        File photo = new File(game.getExternalFilesDir(null), "turned.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        PhotoPicker.openAlbum();
        answer(Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(game, "com.fensaria.mjstar31.provider", photo)));
        assertEquals("[onImageSaved(byte[4800], 4800, 30, 40)]", NativeCalls.heard().toString());
    }

    @Test
    public void cameraAsksPermissionThenHandsTheCaptureToNativeAndACancelToo() throws Exception {
        PhotoPicker.openCamera();
        assertEquals(PhotoPicker.PHOTOPICKER_REQUEST, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(game).getNextStartedActivityForResult().intent.getAction());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        game.onRequestPermissionsResult(PhotoPicker.PHOTOPICKER_REQUEST, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(game).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString(), output.toString().startsWith("content://com.fensaria.mjstar31.provider/external_files/JPEG_CC_TEMP"));
        png(game.getContentResolver().openOutputStream(output), 40, 30);
        answer(Activity.RESULT_OK, null);
        assertEquals("onImageSaved(byte[4800], 4800, 40, 30)", NativeCalls.heard().get(0));

        PhotoPicker.openCamera();
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("onImageCancel()", NativeCalls.heard().get(1));
    }

    @Test
    public void cameraPhotoThatCannotBeOpenedReachesNativeAsACancel() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PhotoPicker.openCamera();
        Uri output = shadowOf(game).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        game.getContentResolver().delete(output, null, null);
        answer(Activity.RESULT_OK, null);
        assertEquals("[onImageCancel()]", NativeCalls.heard().toString());
    }

    @Test
    public void liveViewOpensOnlyTheFirstOfTwoFrontCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamera.addCameraInfo(2, front);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try {
            PhotoPicker.startLiveView();
            shadowOf(Looper.getMainLooper()).idle();
            SurfaceView preview = (SurfaceView) game.getFrameLayout().getChildAt(0);
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(preview.getHolder());
            }
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        } finally {
            PhotoPicker.stopLiveView();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowCamera.clearCameraInfo();
        }
    }
}

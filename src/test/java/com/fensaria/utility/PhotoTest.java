package com.fensaria.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fensaria.utility.MediaStoreProvider.png;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

/** Photos from the camera and the gallery, the crop step, the album; the Facebook photo share; the JSON store. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private mjstar31 game;

    @Before
    public void start() {
        MediaStoreProvider.install();
        game = Robolectric.buildActivity(mjstar31.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NativeCalls.clear();
    }

    private static File photo(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        png(new FileOutputStream(file), w, h);
        return file;
    }

    /** The app that was started for a result answers it, through the game's onActivityResult. */
    private void answer(int resultCode, Intent data) {
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent peek() {
        return shadowOf(game).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void takePhotoNoCropHandsTheCaptureToNative() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GameAppBase.TakePhotoNoCrop();
        Intent camera = peek();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(game.getContentResolver().openOutputStream(output), 40, 30);
        answer(Activity.RESULT_OK, null);

        File saved = new File(game.getFilesDir(), "CharCreate/photo_pick_src.png");
        assertEquals(NativeCalls.heard().toString(), "onImagePick(" + saved + ", 40, 30)", NativeCalls.heard().get(0));
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        GameAppBase.TakePhotoNoCrop();
        answer(Activity.RESULT_CANCELED, null);
        assertTrue(NativeCalls.heard("onCancelPickImage()"));
    }

    @Test
    public void galleryPickIsSavedScaledForNativeAndAnUnreadablePickIsACancel() throws Exception {
        GameAppBase.PickImageFromGallery();
        Intent pick = peek().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        answer(Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add("wide.png", 4000, 100)));
        File saved = new File(game.getFilesDir(), "CharCreate/photo_pick_src.png");
        assertEquals(NativeCalls.heard().toString(), "onImagePick(" + saved + ", 2000, 50)", NativeCalls.heard().get(0));

        GameAppBase.PickImageFromGallery();
        answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        assertEquals("onCancelPickImage()", NativeCalls.heard().get(1));
    }

    /** The file behind a media-store URI, as the store answers it. */
    private String pathOf(Uri uri) {
        android.database.Cursor row = game.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        row.moveToFirst();
        return row.getString(0);
    }

    /** The crop app writes a w x w square where it was told to and answers with that URI. */
    private Intent crop(int w) throws Exception {
        Intent crop = peek();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(w, crop.getIntExtra("outputX", 0));
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(output, crop.getData());
        png(game.getContentResolver().openOutputStream(output), w, w);
        answer(Activity.RESULT_OK, new Intent().setData(output));
        return crop;
    }

    /** PickAndClipImage, and the user picks item 0 (camera) or 1 (album) of its dialog. */
    private static void clip(int size, int item) {
        GameAppBase.PickAndClipImage(size, size);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void pickAndClipImageCropsTheAlbumPickForNative() throws Exception {
        clip(128, 1);
        assertEquals(Intent.ACTION_PICK, peek().getAction());
        Uri picked = MediaStoreProvider.add("cat.png", 300, 200);
        answer(Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = crop(128);
        String copy = pathOf(crop.getData());
        assertFalse(copy.equals(pathOf(picked)));
        assertEquals(NativeCalls.heard().toString(), "picSavedCallBack(" + copy + ")", NativeCalls.heard().get(0));
        assertEquals(128, BitmapFactory.decodeFile(copy).getHeight());

        clip(128, 1);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("cancelCapturePic()", NativeCalls.heard().get(1));
    }

    @Test
    public void aCropFlowThatEndsWithoutAPhotoIsACancel() {
        clip(128, 1);
        answer(Activity.RESULT_OK, null);
        GameAppBase.PickAndClipImage(128, 128);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancelCapturePic(), cancelCapturePic()]", NativeCalls.heard().toString());
    }

    @Test
    public void cameraForTheCropCropsTheCapture() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        clip(64, 0);
        Intent capture = peek();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        png(game.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra("output")), 80, 60);
        answer(Activity.RESULT_OK, null);

        Intent crop = crop(64);
        assertEquals("picSavedCallBack(" + pathOf(crop.getData()) + ")", NativeCalls.heard().get(0));
    }

    @Test
    public void photoSourceChooserTellsNativeTheChoiceOrTheCancel() {
        GameAppBase.ShowPhotoSourceChooser("Photo");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(1);
        GameAppBase.ShowPhotoSourceChooser("");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onPhotoSourceChosen(1), onPhotoSourceChosen(-1)]", NativeCalls.heard().toString());
    }

    @Test
    public void saveImageToAlbumWritesTheFramedPhotoOnce() throws Exception {
        File photo = photo(new File(game.getFilesDir(), "shots/win.png"), 100, 80);
        GameAppBase.SaveImageToAlbum(photo.getPath(), "Amy", false);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Star371");
        File framed = new File(album, "win.png");
        Bitmap saved = BitmapFactory.decodeFile(framed.getPath());
        // 20 px around the photo, the 64x32 logo at half size above it with 20 px on each side
        assertEquals(140, saved.getWidth());
        assertEquals(80 + 40 + 16 + 40, saved.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(framed.getPath()));

        GameAppBase.SaveImageToAlbum(photo.getPath(), "Amy", false);
        assertEquals("[onAddPhotoToAlbumResut(true)]", NativeCalls.heard().toString());

        File square = photo(new File(game.getFilesDir(), "shots/square.png"), 50, 50);
        GameAppBase.SaveImageToAlbum(square.getPath(), "", true);
        assertEquals(50, BitmapFactory.decodeFile(new File(album, "square.png").getPath()).getHeight());
    }

    @Test
    public void saveImageToAlbumOfAMissingPhotoReportsTheFailure() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on Android
        GameAppBase.SaveImageToAlbum(new File(game.getFilesDir(), "shots/gone.png").getPath(), "Amy", false);
        assertEquals("[onAddPhotoToAlbumResut(false)]", NativeCalls.heard().toString());
    }

    @Test
    public void facebookPhotoShareNeedsTheAppAndOpensTheShareDialogWithTheFramedPhoto() throws Exception {
        File photo = photo(new File(game.getFilesDir(), "shots/win.png"), 100, 80);
        GameAppBase.FBShareImage(photo.getPath(), "Amy");
        assertEquals("onShareResut(false)", NativeCalls.heard().get(0));
        assertEquals(null, shadowOf(game).getNextStartedActivityForResult());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(game.getPackageManager()).installPackage(facebook);
        GameAppBase.FBShareImage(photo.getPath(), "Amy");
        Intent share = peek();
        assertEquals("com.facebook.share", share.getAction());
        ArrayList<Bitmap> photos = share.getParcelableArrayListExtra("photos");
        assertEquals(140, photos.get(0).getWidth());
        assertEquals("onShareResut(true)", NativeCalls.heard().get(1));
    }

    /**
     * SaveAndroidId stores its JSON in a PNG entry of the media store. The read-back is left
     * out: it cuts the entry at character 3643, and this JDK decodes the image to 3639 characters.
     */
    @Test
    public void saveAndroidIdWritesTheJsonAfterThePlaceholderImage() throws Exception {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        GameAppBase.SaveAndroidId();
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        byte[] saved = Files.readAllBytes(new File(album, "Test_AIOJSON.json.png").toPath());
        String json = Base64.getEncoder().encodeToString(
                "{\"androidId\":\"01234567-89ab-cdef-0123-456789abcdef\"}".getBytes(StandardCharsets.UTF_8));
        byte[] image = ReflectionHelpers.callStaticMethod(FilesAdpter.class, "CreateImage");
        assertArrayEquals(image, Arrays.copyOf(saved, image.length));
        assertEquals(json + json.length(), new String(saved, image.length, saved.length - image.length, StandardCharsets.US_ASCII));
    }

    @Test
    public void anEntryShorterThanThePlaceholderReadsBackEmpty() throws Exception {
        FilesAdpter.GetInstance().SaveFile("blank");
        game.getContentResolver().openOutputStream(FilesAdpter.GetInstance().FindFile("blank")).close();
        assertEquals("", GameAppBase.GetJsonFileFromJAVA("blank"));
    }
}

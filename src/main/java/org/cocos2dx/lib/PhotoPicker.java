/*
 * Bridges Android image sources to native code through static JNI callbacks. A gallery pick or a
 * full-screen camera capture is decoded, EXIF-rotated, scaled to at most 1200 px and handed over
 * as raw pixels, while a hidden 1x1 legacy Camera preview streams front-camera NV21 frames with
 * the display rotation. A single lazily created instance holds the preview and selection state,
 * and init must store the activity first, since the camera, album and result paths all reach it
 * through the static activity field. Picking starts in openAlbum or openCamera and completes in
 * onActivityResult. Live preview runs startLiveView, InitLiveCamera, InitCamera1Surface and then
 * OpenCamera1 once the surface exists, and stopLiveView releases it.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ExifInterface;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class PhotoPicker {
    /**
     * Set by init and shared by static and instance methods, so it must be assigned before any
     * camera, album or result call.
     */
    private static Cocos2dxActivity activity;
    /**
     * Request codes given to startActivityForResult and requestPermissions; onActivityResult only
     * dispatches on PHOTO_SELECT and PHOTO_TAKE.
     */
    public static final int PHOTO_TAKE = 531;
    public static final int PHOTO_SELECT = 532;
    public static final int PHOTO_RESULT = 533;
    public static final int PHOTOPICKER_REQUEST = 534;
    public static final int LIVECAMERA_REQUEST = 535;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * A request code of NONE is treated in onActivityResult as an immediate cancel.
     */
    public static final int NONE = -1;
    protected final static String TAG = "PhotoPicker";
    private static PhotoPicker instance;
    /**
     * Content URI handed to the camera app as EXTRA_OUTPUT by openCamera and read back in the
     * PHOTO_TAKE branch, so both calls must happen in the same process.
     */
    private static Uri imageToUploadUri;
    /**
     * Absolute path of the same temp file, recorded by createImageFile; PHOTO_TAKE reads EXIF from
     * it because it passes no stream.
     */
    private static String currentPhotoPath;
    private static String mCameraId = "";
    private String currentSelectPath = "";
    /**
     * Holds the last decoded, rotated and resized pick; the GL-thread runnables read this field
     * when they run, not when they are queued.
     */
    private Bitmap currentSelectBitmap;

    private ImageReader mImageReader = null;
    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest mCaptureRequest;
    private CaptureRequest.Builder mCaptureRequestBuilder;

    private TextureView mTextureView;

    /**
     * Target width for choosing the closest supported preview size in OpenCamera1.
     */
    private int MAX_PREVIEW_WIDTH = 300;
    private int MAX_PREVIEW_HEIGHT = 300;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    /**
     * Chosen preview size, sent with every preview frame; both stay 0 if the camera reports no
     * preview sizes.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private int mCamera1Id = 0;
    /**
     * Display rotation in degrees (0, 90, 180 or 270) after checkDeviceRotation.
     */
    private int mDeviceRotation = 0;
    private Camera mCamera1 = null;
    private SurfaceView mCamera1SurfaceView = null;
    private SurfaceHolder.Callback mCamera1ViewCallback = null;
    /**
     * Guards start and stop so repeated calls return early instead of reopening or re-releasing.
     */
    private boolean mIsPreviewing = false;

    /**
     * Pauses the preview but keeps mCamera1 open, so startLiveCamera can resume it; does nothing
     * without a camera.
     */
    private boolean stopLiveCamera() {
        if (mCamera1 != null) {
            Log.v(TAG, "stop p");
            mCamera1.stopPreview();
        }

        return true;
    }
    /**
     * Converts the Surface.ROTATION_* constant to degrees in place; ROTATION_0 is left as is
     * because its value is already 0. It also runs on every preview frame, so the angle follows
     * the display.
     */
    private void checkDeviceRotation() {
        mDeviceRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        if (mDeviceRotation == Surface.ROTATION_90) {
            mDeviceRotation = 90;
        } else if (mDeviceRotation == Surface.ROTATION_180) {
            mDeviceRotation = 180;
        } else if (mDeviceRotation == Surface.ROTATION_270) {
            mDeviceRotation = 270;
        }
    }

    /**
     * Resumes preview on an already opened camera; with no camera it only logs, and it returns
     * true either way.
     */
    private boolean startLiveCamera() {
        Log.v(TAG, "startLiveCamera -------------"+ String.valueOf(mDeviceRotation));

        if (mCamera1 != null) {
            Log.v(TAG, "start p");
            mCamera1.startPreview();
        }
        return true;
    }

    /**
     * mIsPreviewing is cleared inside the UI-thread runnable, so until that runs
     * startLiveViewInside still sees a running preview and returns early.
     */
    public void stopLiveViewInside() {
        // 已经停止了
        if (mIsPreviewing == false) {
            return;
        }
        // releaseCamera1 touches the view hierarchy, which is why it is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                releaseCamera1();
                mIsPreviewing = false;
            }
        });
    }

    /**
     * Reports the preview flag as 1 or 0; the static IsPreviewing wraps it.
     */
    public int checkPreview()
    {
        if(mIsPreviewing)
        {
            return 1;
        }

        return 0;
    }

    /**
     * After a stop, releaseCamera1 has nulled mCamera1, so each start rebuilds the surface and
     * reopens the camera; startLiveCamera only runs when a camera is still held.
     */
    public void startLiveViewInside() {

        // 已经开始了
        if (mIsPreviewing == true) {
            return;
        }

        Log.v(TAG, "StartLiveView");

        // Rotation is refreshed before setup so the first frames carry the current angle.
        checkDeviceRotation();
        if (mCamera1 == null) {
            InitLiveCamera();
        } else {
            startLiveCamera();
        }
        Log.v(TAG, "StartLiveView ------- "+ String.valueOf(mDeviceRotation));

        // Set even when InitLiveCamera only requested permission or the camera opens later in
        // surfaceCreated, so another start returns early until stop is called.
        mIsPreviewing = true;
    }

    /**
     * Static entry points delegate to the singleton, creating it on first use.
     */
    public static void startLiveView() {
        getInstance().startLiveViewInside();
    }
    public static void stopLiveView() {
        getInstance().stopLiveViewInside();
    }

    public static int IsPreviewing() {
        return getInstance().checkPreview();
    }
    // 创建线程并启动
    private void startBackgroundThread() {
        if (mBackgroundThread != null) {
            return;
        }
        mBackgroundThread = new HandlerThread("Camera2VideoImage");
        mBackgroundThread.start();
        // 创建一个 Handler 和该线程进行绑定
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }
    //停止线程
    private void stopBackgroundThread() {
        if (mBackgroundThread == null) {
            return;
        }
        // quit first so the looper exits, then join waits for it; the fields are cleared only
        // after the thread ended, and on interruption they stay set.
        mBackgroundThread.quit();
        try {
            // 等待线程结束
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns a YUV_420_888 image into one byte array for onImageReadData. With chroma pixel stride
     * 1 the three planes are copied back to back. Otherwise only Y and plane 1's buffer are
     * copied, followed by a trailing zero, with uvpad 1 telling native code which layout it got.
     * Images with a plane count other than three are closed without being forwarded.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = reader.acquireLatestImage();

                    int w = image.getWidth();
                    int h = image.getHeight();
                    int format = image.getFormat();

                    String log = "onImageAvailable!!!!!!"+String.valueOf(w) + "..." + String.valueOf(h) + "..." + String.valueOf(format);
                    Log.v(TAG,log);

                    Image.Plane[] planes = image.getPlanes();
                    int iPlaneNumber = planes.length;
                    // 0：三个平面依次拷贝，1：只拷贝 Y 和交错的 UV 平面
                    int uvpad = 0;
                    int len;

                    if(iPlaneNumber == 3)
                    {
                        int bpp = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888);
                        int rowStrideU = 0;
                        int strideU = 0;
                        int strideV = 0;

                        // Buffer capacities include row padding, so they can exceed w*h;
                        // rowStrideU and strideU are passed on so native code can walk the rows.
                        int ySize = planes[0].getBuffer().capacity();
                        int uSize = planes[1].getBuffer().capacity();
                        int vSize = planes[2].getBuffer().capacity();
                        strideU = planes[1].getPixelStride();
                        // rowStrideU is read from plane 1, so it holds the chroma plane's row stride,
                        // not the Y plane's.
                        rowStrideU = planes[1].getRowStride();
                        byte[] nv21;
                        byte nv21_uv[];
                        String message = "";
                        Log.v(TAG,"iPlaneNumber " + String.valueOf(iPlaneNumber));

                        message = "strideY "+String.valueOf(planes[0].getPixelStride()) + ":" + String.valueOf(planes[0].getRowStride());
                        Log.v(TAG,message);

                        message = "strideU " + String.valueOf(strideU)+":"+String.valueOf(rowStrideU);
                        Log.v(TAG,message);

                        message = "strideV "+String.valueOf(planes[2].getPixelStride()) + ":" + String.valueOf(planes[2].getRowStride());
                        Log.v(TAG,message);

                        // Pixel stride 1 means U and V are planar. For example, capacities 307200,
                        // 76800 and 76800 give len 460800 with Y, U and V in that order.
                        if(strideU == 1)
                        {
                            len = ySize + uSize + vSize;
                            Log.v(TAG,"size " + String.valueOf(ySize)+ ":" + String.valueOf(uSize) + ":" + String.valueOf(vSize));
                            nv21 = new byte[len];
                            planes[0].getBuffer().get(nv21,0,ySize);
                            planes[1].getBuffer().get(nv21,ySize,uSize);
                            planes[2].getBuffer().get(nv21,ySize+uSize,vSize);
                            uvpad = 0;
                        }
                        else
                        {
                            // Only Y and plane 1 are stored, plus one zero byte. For example,
                            // ySize 307200 and uSize 153599 give len 460800.
                            len = ySize + uSize  + 1;
                            Log.v(TAG,"size " + String.valueOf(ySize)+ ":" + String.valueOf(uSize));
                            Log.v(TAG,"stride " + String.valueOf(ySize)+ ":" + String.valueOf(uSize));
                            nv21 = new byte[len];
                            nv21_uv = new byte[uSize];
                            planes[0].getBuffer().get(nv21,0,ySize);
                            uvpad = 1;
                            // Plane 2 is not copied separately in this branch; only plane 1's
                            // buffer follows Y.
                            planes[1].getBuffer().get(nv21,ySize,uSize);
                            nv21[len - 1] = 0;
                        }

                        // uvpad arrives in the native stride parameter, rowStrideU in rowStride
                        // and strideU in pixelStride.
                        onImageReadData(nv21,len,w,h,uvpad,rowStrideU,strideU);
                    }
                    // Closing hands the buffer back to the reader; acquiring beyond the reader's
                    // maxImages without closing throws IllegalStateException.
                    image.close();
                }
            };

    /**
     * Lazily creates the one instance used by every static entry point.
     */
    public static PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    /**
     * Only schedules creation of the surface view; the camera opens later, from the surfaceCreated
     * callback.
     */
    public void setupLiveCamera() {
        InitCamera1Surface();
        Log.v(TAG, "SetupLiveCamera");
    }

    /**
     * Opens front-facing cameras in turn until one starts its preview, so with several front
     * cameras the others stay closed.
     */
    private void OpenCamera1( final SurfaceHolder surfaceHolder ) throws  IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Log.v(TAG, "OpenCamera1");
        int iCount = Camera.getNumberOfCameras();
        Log.v(TAG, "Camera Count " + String.valueOf(iCount));
        // Walks camera ids in order and tries only front-facing ones.
        for (int i = 0; i < iCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    mCamera1 = Camera.open(i);/*得到摄像头的实例*/
                    Log.v(TAG, "open camera : " + String.valueOf(i));
                    Camera.Parameters camPara = mCamera1.getParameters();
                    List<Camera.Size> previewSizes = camPara.getSupportedPreviewSizes();
                    if (previewSizes != null && previewSizes.size() > 0) {
                        int previewSizeWidth = MAX_PREVIEW_WIDTH;
                        Camera.Size bestPreviewSize = null;
                        int minErrors = Integer.MAX_VALUE;
                        // Picks the size whose width is nearest MAX_PREVIEW_WIDTH. With widths
                        // 320, 640 and 176 and a target of 300, the errors are 20, 340 and 124, so
                        // 320 wins; an exact width of 300 ends the search at once.
                        for (Camera.Size previewSize : previewSizes) {
                            int error = Math.abs(previewSize.width - previewSizeWidth);
                            if (error == 0) {
                                bestPreviewSize = previewSize;
                                break;
                            }
                            if (error < minErrors) {
                                minErrors = error;
                                bestPreviewSize = previewSize;
                            }
                        }
                        // Cannot be null here: the list is non-empty and minErrors starts at
                        // Integer.MAX_VALUE, so the first size is always taken.
                        mPreviewWidth = bestPreviewSize.width;
                        mPreviewHeight = bestPreviewSize.height;
                        Log.v(TAG, "p size " + String.valueOf(mPreviewWidth));
                        camPara.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
                    }
                    // Rotates only the on-screen preview; the bytes given to onPreviewFrame keep
                    // the sensor orientation, which is why the rotation angle is sent alongside.
                    mCamera1.setDisplayOrientation(90);/*旋转90度*/
                    // Format and size changes in camPara take effect only at setParameters below,
                    // which must come before startPreview.
                    camPara.setPreviewFormat(ImageFormat.NV21);
                    mCamera1SurfaceView.getHolder().setFixedSize(mPreviewWidth, mPreviewHeight);
                    Log.v(TAG, "p size " + String.valueOf(mPreviewWidth) + ":" + String.valueOf(mPreviewHeight));

                    // Zero alpha and a 1x1 centred layout keep the preview invisible while the
                    // camera still has a display surface.
                    mCamera1SurfaceView.setAlpha(0);
                    FrameLayout.LayoutParams surfaceViewParams = new FrameLayout.LayoutParams(1, 1);
                    surfaceViewParams.gravity = Gravity.CENTER;
                    mCamera1SurfaceView.setLayoutParams(surfaceViewParams);
                    mCamera1.setPreviewDisplay(mCamera1SurfaceView.getHolder());/*通过SurfaceView显示取景画面*/
                    mCamera1.setPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            checkDeviceRotation();
                            Log.v(TAG, "on preview frame");

                            // data is an NV21 frame at the chosen preview size, sent together with
                            // the latest rotation in degrees.
                            onCamera1PreviewData(data, mPreviewWidth, mPreviewHeight, mDeviceRotation);
                        }
                    });
                    mCamera1.setParameters(camPara);
                    mCamera1.startPreview();/*开始预览*/
                    // Stops at the first front camera that starts previewing.
                    break;

                } catch (RuntimeException exception) {
                    Log.e(TAG, "Camera failed to open: " + exception.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Stops the preview and clears the callback before release so no frame reaches a released
     * camera. It also drops the surface view and its callback, so the next InitCamera1Surface
     * builds fresh ones.
     */
    public void releaseCamera1()
    {
        if (mCamera1 != null) {
            mCamera1.stopPreview();
            mCamera1.setPreviewCallback(null);
            mCamera1.release();
            mCamera1 = null;
        }
        if( mCamera1SurfaceView != null )
        {
            activity.getFrameLayout().removeView(mCamera1SurfaceView);
            mCamera1SurfaceView = null;
            mCamera1ViewCallback = null;
        }

    }
    /**
     * The callback is built once and reused. The view is created on the UI thread, and its
     * callback is added within the same runnable, before the layout pass creates the surface, so
     * surfaceCreated is not missed.
     */
    private void InitCamera1Surface() {

        // init Callback
        if (mCamera1ViewCallback == null) {
            mCamera1ViewCallback = new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    try {
                        OpenCamera1(surfaceHolder);
                    } catch (IOException e) {
                        Log.e(TAG, "OpenCamera1 failed");
                    }
                }

                // Only logs; the camera is released by releaseCamera1 through stopLiveViewInside,
                // not here.
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    Log.v(TAG, "releaseCamera1");
                }

                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                }
            };
        }

        // create view
        if( mCamera1SurfaceView == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.v(TAG, "create mCamera1SurfaceView");
                    mCamera1SurfaceView = new SurfaceView(activity);
                    mCamera1SurfaceView.setVisibility(View.VISIBLE);
                    // Index 0 places the view behind the frame layout's existing children.
                    activity.getFrameLayout().addView(mCamera1SurfaceView, 0);

                    // set Callback
                    mCamera1SurfaceView.getHolder().addCallback(mCamera1ViewCallback);
                }
            });
        }
    }

    /**
     * Without permission it only requests it under LIVECAMERA_REQUEST and returns; no method in
     * this class reacts to the grant.
     */
    public void InitLiveCamera() {

        if (mCamera1 == null) {
            if (ActivityCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v(PhotoPicker.TAG,"Live Camera Permission is granted");
                setupLiveCamera();

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, LIVECAMERA_REQUEST);
            }

        }
    }

    /**
     * Must run before any other call, since those paths read the static activity.
     */
    public void init(Cocos2dxActivity act) {
        Log.v(TAG, "init");
        activity = act;
    }

    /**
     * Stops the background thread only; the live camera is released through stopLiveView.
     */
    public void DeInit() {
        stopBackgroundThread();
    }

    /**
     * The chosen image's URI comes back through onActivityResult under PHOTO_SELECT.
     */
    public static void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        activity.startActivityForResult(intent, PHOTO_SELECT);
    }

    /**
     * Without permission it requests it under PHOTOPICKER_REQUEST and returns without launching.
     * With permission the camera app writes into a temp file exposed through FileProvider, and the
     * result arrives as PHOTO_TAKE.
     */
    public static void openCamera() {
        if (ActivityCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Log.v(PhotoPicker.TAG,"Live Camera Permission is granted");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the temp file could not be created, no intent is launched and nothing is reported
            // to native code.
            if(photoFile != null)
            {
                // getUriForFile throws IllegalArgumentException unless this authority matches a
                // FileProvider declared in the manifest.
                imageToUploadUri = FileProvider.getUriForFile(activity
                        , activity.getApplicationContext().getPackageName() + ".provider"
                        , photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
                activity.startActivityForResult(intent, PHOTO_TAKE);
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PHOTOPICKER_REQUEST);
        }
    }

    /**
     * A failed createNewFile is only logged, since opening the stream creates the file anyway; a
     * failed open returns before compressing.
     */
    public void saveMyBitmap(String path,Bitmap bitmap) {
        File f = new File(path);
        try {
            f.createNewFile();
        } catch (IOException e) {
            Log.w(TAG,"creat file failed");
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.w(TAG,"new filestream failed");
            return;
        }
        // JPEG quality 70. Any existing file at path is overwritten.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG,"fOut file failed");
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG,"fOut close file failed");
        }
        Log.w(TAG,"save finished");
    }

    /**
     * preRotate turns about the origin, and createBitmap fits the output to the rotated bounds, so
     * 4000x3000 at 90 degrees becomes 3000x4000; filtering smooths the resampling.
     */
    public Bitmap getRotateBitmap(Bitmap bitmap, int rotateDegree) {
        Matrix matrix = new Matrix();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if(rotateDegree != 0)
        {
            matrix.preRotate(rotateDegree);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Scales the longer side down to maxSize and keeps the aspect ratio, truncating the other
     * side. For 4000x3000 with maxSize 1200, the ratio is 1.333 and the result is 1200x900. A
     * portrait 3000x4000 gives 900x1200, a square takes the else branch and gives 1200x1200, and
     * images within the limit keep their size.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (width > maxSize || height > maxSize) {
            if (bitmapRatio > 1) {
                width = maxSize;
                height = (int) (width / bitmapRatio);
            } else {
                height = maxSize;
                width = (int) (height * bitmapRatio);
            }
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Flipped or transposed EXIF orientations map to 0, and so does any read failure. The EXIF is
     * read from in when given, from Android 7 on (which reads it from a stream), else from fPath.
     */
    public int resolveBitmapOrientationDegree(InputStream in, String fPath) throws IOException {
        try {
            // Check orientation
            ExifInterface exif = in != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? new ExifInterface(in) : new ExifInterface(fPath);
            // A missing tag defaults to ORIENTATION_NORMAL and so yields 0 degrees.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.w(TAG,"ori " + String.valueOf(orientation));
            int degree = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            return degree;
        } catch (IOException ex) {
            Log.w(TAG,"ori exception");
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Creates a uniquely named .jpg in the app's external files directory and records its path in
     * currentPhotoPath. If that directory is null, createTempFile falls back to the default temp
     * directory. Other IOExceptions propagate to openCamera, which catches them.
     */
    private static File createImageFile()  throws  IOException
    {
        Context c = activity.getBaseContext();
        File photoDir = c.getExternalFilesDir(null);
        File imageFile = null;
        try {
            imageFile = File.createTempFile("JPEG_CC_TEMP", ".jpg", photoDir);
        } catch (FileNotFoundException e) {
            Log.w("createImageFile","ori exception");
            e.printStackTrace();
            return null;
        }
        currentPhotoPath = imageFile.getAbsolutePath();


        return imageFile;
    }

    /**
     * Returns "" on any failure, such as a null cursor, a missing DATA column or an empty result
     * (moveToFirst fails, then getString throws). The cursor is closed in every case.
     */
    private static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromURI Exception : " + e.toString());
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Dispatches on the request code; codes other than NONE, PHOTO_SELECT and PHOTO_TAKE return
     * without calling native code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        int curRotationDeg = 0;
        if (requestCode == NONE) {
            Log.w(TAG,"none");
            onImageCancel();
            return;
        } else {
            switch (requestCode) {
                case PHOTO_SELECT: {
                    if (data == null) {
                        Log.w(TAG,"no data");
                        onImageCancel();
                        break;
                    }
                    if (resultCode == Activity.RESULT_OK)
                    {
                        Uri uri = data.getData();
                        Bitmap Bitmapimg = null;
                        Context c = activity.getBaseContext();
                        InputStream inputStream;
                        try {

                            // Two separate streams are opened because reading EXIF consumes one,
                            // and decodeStream needs its own from the start.
                            inputStream = c.getContentResolver().openInputStream(uri);
                            Matrix mat = new Matrix();
                            try (InputStream exifStream = c.getContentResolver().openInputStream(uri)) {
                                // decodeStream ignores EXIF orientation, so the rotation is read
                                // from the picked content (before Android 7 from its file
                                // path, which not every provider gives) and applied by hand
                                // before resizing.
                                curRotationDeg = resolveBitmapOrientationDegree(exifStream, getRealPathFromURI(c,uri) );
                            } catch (Exception ex) {

                            }

                            Bitmapimg = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            if (Bitmapimg == null) {
                                Log.w(TAG,"no image");
                                onImageCancel();
                                break;
                            }

                            if(curRotationDeg != 0) {
                                Bitmapimg = getRotateBitmap(Bitmapimg, curRotationDeg);
                            }
                            // Rotation comes before resizing so the 1200 px cap applies to the
                            // final orientation.
                            Bitmapimg = getResizedBitmap(Bitmapimg, 1200);
                            Bitmap.Config config = Bitmapimg.getConfig();
                            Log.w(TAG,config.toString());

                            currentSelectBitmap = Bitmapimg;

                            // The pixel copy and the native call run on the GL thread.
                            activity.runOnGLThread(new Runnable() {
                                public void run() {
                                    int w = currentSelectBitmap.getWidth();
                                    int h = currentSelectBitmap.getHeight();

                                    // Bytes follow the bitmap's config; for example, 1200x900 in
                                    // ARGB_8888 gives 4,320,000 bytes, and the buffer is sized
                                    // exactly so copyPixelsToBuffer fits.
                                    int len = currentSelectBitmap.getByteCount();

                                    ByteBuffer ptr = ByteBuffer.allocate(len);
                                    currentSelectBitmap.copyPixelsToBuffer(ptr);
                                    byte[] data = ptr.array();

                                    Log.w("PhotoPickerInfo ","w : " + Integer.toString(w));
                                    Log.w("PhotoPickerInfo ","h : " + Integer.toString(h));
                                    Log.w("PhotoPickerInfo ","len : " + Integer.toString(len));
                                    // 传递数据

                                    onImageSaved(data,len,w,h);
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                            onImageCancel();
                        }

                    } else {
                        Log.w(TAG,"no data");
                        onImageCancel();
                        break;
                    }
                    break;
                }
                // Reads the photo back through the FileProvider URI saved by openCamera; EXIF is
                // read from currentPhotoPath, since a null stream selects the path constructor.
                case PHOTO_TAKE: {
                    if (resultCode == Activity.RESULT_OK) {
                        InputStream inputStream=null;
                        Bitmap Bitmapimg = null;

                        try{
                            inputStream =activity.getBaseContext().getContentResolver().openInputStream(imageToUploadUri);
                            Bitmapimg = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        }catch (IOException e){
                            // A failed read leaves Bitmapimg null, and the check below reports
                            // that as a cancel.
                            e.printStackTrace();
                        }
                        if (Bitmapimg == null) {
                            Log.w(TAG,"no image");
                            onImageCancel();
                            break;
                        }

                        try {
                            curRotationDeg = resolveBitmapOrientationDegree(null, currentPhotoPath);
                        }catch (Exception ex)
                        {
                            Log.w(TAG,"try get rotate failed");
                        }
                        if(curRotationDeg != 0) {
                            Bitmapimg = getRotateBitmap(Bitmapimg,curRotationDeg);
                        }
                        Bitmapimg = getResizedBitmap(Bitmapimg,1200);

                        currentSelectBitmap = Bitmapimg;

                        Log.w(TAG,"onImageSaved");
                        // The copy and the native call run on the GL surface view's render thread
                        // through queueEvent.
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            public void run() {
                                int w = currentSelectBitmap.getWidth();
                                int h = currentSelectBitmap.getHeight();

                                int len = currentSelectBitmap.getByteCount();

                                ByteBuffer ptr = ByteBuffer.allocate(len);
                                currentSelectBitmap.copyPixelsToBuffer(ptr);
                                byte[] data = ptr.array();
                                onImageSaved(data,len,w,h);
                            }
                        });

                    } else {
                        Log.w(TAG,"no data");
                        onImageCancel();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Native callbacks: onImageSaved gets raw bitmap pixels and their size, onImageCancel signals
     * no result, onCamera1PreviewData gets NV21 preview frames with a rotation in degrees, and
     * onImageReadData gets the packed YUV buffer described at the image listener.
     */
    public static native void onImageSaved(byte[] dataOut, int len, int width, int height);
    public static native void onImageCancel();
    public static native void onCamera1PreviewData(byte[] dataOut, int width, int height, int directionAngle);
    public static native void onImageReadData(byte[] dataOut, int len, int width, int height, int stride, int rowStride, int pixelStride);
}

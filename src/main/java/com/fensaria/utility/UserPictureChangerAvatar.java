/*
 * Lets the native game layer get a photo from the camera or gallery, optionally cropped, and save
 * or share a framed copy. Each launcher starts an activity with startActivityForResult.
 * OnActivityResult then matches the request-code constants to either start the next step (camera
 * or album, then crop) or hand a result to native code. Init must run first, because every
 * launcher uses m_activity. Shared state carries data between a launch and its result: m_outputUri
 * holds the camera target, and m_clipWidth/m_clipHeight hold the crop size set by
 * PickAndClipImage. ImageAddFrame builds the composite bitmap that SaveImageToAlbum and
 * ShareImageToFB both use.
 */
package com.fensaria.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserPictureChangerAvatar {
	
	private static final String IMAGE_FILE_NAME = "myPhoto";
	/**
	 * Request codes given to startActivityForResult and matched again in OnActivityResult. They
	 * must differ from any other request code the host activity uses, because OnActivityResult
	 * treats these values as its own.
	 */
	public static final int PICK_PICTURE = 939;
	
	public static final int PICK_CAMERA_NOCROP = 929;
	
	public static final int ALBUM_REQCODE = 999;

	private static final String LogTag = "UserPictureChangerAvatar";
	/**
	 * Margin in pixels used by ImageAddFrame. Half of it sits on each side of the photo, and a
	 * full margin is added below the logo band.
	 */
	private static final int ALBUM_SPACE= 40;
	
	/**
	 * Two chains run through these codes: CAMERA_REQCODE leads to CROP_CAMERA_REQCODE, and
	 * ALBUM_REQCODE leads to CROP_ALBUM_REQCODE. OnActivityResult handles both crop codes in one
	 * branch.
	 */
	public static final int CAMERA_REQCODE =989;
	public static final int CROP_CAMERA_REQCODE =949;
	public static final int CROP_ALBUM_REQCODE =959;
	
	public static final int CANCEL_REQCODE =969;
	public static final int CLEAR_REQCODE =979;
	
	private final static String OUTPUT_DIR_NAME = "";
	private final static String IMAGE_FILE_CAPTURE_OUTPUT = "tempPhoto";
	private final static String IMAGE_EXTENSION = ".png";
	
	private static final String SAVE_ALBUN_DIRECTORY = "Star371";
	private static final String IMG_CONBINATION_BG = "CommonResource/CommonUI/PhotoFrame02.png";
	private static final String IMG_CONBINATION_LOGO = "CommonResource/Locale/IMG_LOCALE_LOGO.png";
	
	/**
	 * Set only by Init. Every method that launches an activity or builds a FileProvider URI
	 * dereferences it, so calling them before Init throws.
	 */
	private Activity m_activity = null;
	/**
	 * Written when a capture is launched and read back when its result arrives. Because it is a
	 * single field, only one capture can be in flight; a second launch replaces the first target.
	 */
	private Uri m_outputUri = null;
	private Uri m_clipUri = null;
	
	/**
	 * Crop output size in pixels, 256x256 by default. PickAndClipImage overwrites it and
	 * StartPhotoCrop sends it as outputX/outputY.
	 */
	private int m_clipWidth = 256;
	private int m_clipHeight = 256;
	
	private static final int AVATAR_MAX_SIZE = 256;

	/** Largest edge allowed when decoding the character-creation source photo. */
	private static final int CHARCREATE_PIC_MAX = 2048;
	private static final int COMPRESS_QUALITY  = 90;
	
	private static UserPictureChangerAvatar s_instance = null;
	/**
	 * Creates the shared instance lazily under the class lock. destroyInstance only drops the
	 * reference, so the next call builds a new instance that needs Init again before use.
	 */
	public static UserPictureChangerAvatar getInstance()
	{
		synchronized (UserPictureChangerAvatar.class)
		{
			if (s_instance==null)
				s_instance = new UserPictureChangerAvatar();
		}
		
		return s_instance; 
	}
	
	public static void destroyInstance()
	{
		synchronized (UserPictureChangerAvatar.class)
		{
			s_instance = null;
		}
	}
	
    /**
     * Rotates the bitmap to match the EXIF orientation of the file behind uri, then inserts it
     * into MediaStore as a new image. It returns the new row's URI. A failed path lookup leaves the
     * image unrotated; any other exception is printed and answered with a Uri parsed from an
     * empty string instead of null.
     */
    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage,Uri uri) {
    	String path;

    	try {
    		
    		// 確保 Exif 資訊不遺失
    		Matrix mtx = new Matrix();
    		// Example: a source tagged ORIENTATION_ROTATE_90 gives 90 degrees, so a 4000x3000
    		// bitmap comes out of createBitmap as 3000x4000. Untagged images get 0 and keep their
    		// shape.
    		mtx.postRotate(getExifRotation(getRealPathFromURI(inContext, uri)));
    		Bitmap rotatedBMP =Bitmap.createBitmap(inImage, 0, 0, inImage.getWidth(), inImage.getHeight(), mtx, true);

    		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    		rotatedBMP.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, bytes);
    		String timeStamp= new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    		String fileName=timeStamp+"_CROP";
    		// The title is a second-resolution timestamp plus _CROP. insertImage returns the
    		// content URI string of the inserted image.
    		path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), rotatedBMP, fileName, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return Uri.parse("");
    	}
    	return Uri.parse(path);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Mirrored or transposed orientations, a
     * missing tag, a null path and an unreadable file all give 0, so the image is never flipped.
     */
    private static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:   return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:  return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:  return 270;
				default: return 0;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the DATA column from the first row of the query. A null cursor, a missing column or an
     * empty result gives null, which getExifRotation reads as no rotation.
     */
    private static String getRealPathFromURI(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
		cursor.close();
		return path;
	}

    /**
     * Used only for URIs that have an authority. It decodes the whole image and re-inserts it
     * through writeToTempImageAndGetPathUri, so the crop activity gets a fresh MediaStore URI with
     * the rotation already applied. URIs without an authority, or a missing file, yield null. The
     * stream is closed in finally on every path.
     */
    public static Uri getImageUrlWithAuthority(Context context, Uri uri) {
    	InputStream is = null;
    	if (uri.getAuthority() != null) {
    		try {
    			is = context.getContentResolver().openInputStream(uri);
    			Bitmap bmp = BitmapFactory.decodeStream(is);
    			return writeToTempImageAndGetPathUri(context, bmp,uri);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} finally {
    			try {
    				if (is != null)
    					is.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	return null;
    }

	private boolean HasCamera()
	{
		int cameraCount = 0;
		cameraCount = Camera.getNumberOfCameras();
		return cameraCount > 0;
	}

	/**
	 * Reuses one CameraInfo while walking every camera index. It returns true at the first
	 * back-facing camera and false when the device reports zero cameras.
	 */
	private boolean HasBackCamera()
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for ( int i = 0; i < cameraCount; i++ )
		{
			Camera.getCameraInfo(i, cameraInfo);
			if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				return true;
		}
		return false;
	}
	
	/**
	 * The file name is fixed, so every capture before API 29 overwrites the same file. The
	 * CAMERA_REQCODE result handler depends on this to find the capture again.
	 */
	private File GetTempPhotoFile()
	{
		
		File outputDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), OUTPUT_DIR_NAME);
		 
		if(!outputDir.exists()||!outputDir.isDirectory()) 
				outputDir.mkdirs();
		
		return new File(outputDir, IMAGE_FILE_CAPTURE_OUTPUT+IMAGE_EXTENSION);
		
	}
	
	/**
	 * Fixed crop destination before API 29. The crop-result branch also reports this path unless
	 * API 29+ replaces it.
	 */
	private File GetOutputPhotoFile()
	{	
		File outputDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), OUTPUT_DIR_NAME);
		
		if (!outputDir.exists() || !outputDir.isDirectory())
			outputDir.mkdirs();
		
		return new File(outputDir, IMAGE_FILE_NAME+IMAGE_EXTENSION);
	}
	
	/**
	 * Starts the system crop activity with the result under requestCode. On API 29+ the input is
	 * first copied to a new MediaStore image, and that URI is both the data and the output, so the
	 * crop overwrites the copy. Below 29, a camera crop writes to a FileProvider URI for the fixed
	 * output file and an album crop writes to a plain file URI for the same file.
	 */
	private void StartPhotoCrop(Uri input, int requestCode)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		int buildVersion = android.os.Build.VERSION.SDK_INT;
			
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		
		// A 1:1 aspect together with outputX/outputY gives a square result. With the defaults that
		// is 256x256.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		intent.putExtra("outputX", m_clipWidth);
		intent.putExtra("outputY", m_clipHeight);
		
		File outputFile = GetOutputPhotoFile();
		Log.d(LogTag, "[UserPictureChangerAvatar] [StartPhotoCrop] --> " +outputFile.getAbsolutePath());
		
		intent.putExtra("scale", true); 
		if(buildVersion >= Build.VERSION_CODES.Q)
		{
			Uri originUri = getImageUrlWithAuthority(m_activity, input);
			intent.setDataAndType(originUri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, originUri);
		}
		else
		{
			if(requestCode == CAMERA_REQCODE)
			{
				intent.setDataAndType(input, "image/*");
				Uri saveUri = FileProvider.getUriForFile(m_activity,
											m_activity.getApplicationContext().getPackageName() + ".provider", outputFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,saveUri);
			}
			else
			{
				intent.setDataAndType(input, "image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
			}
		}
		
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
		intent.putExtra("noFaceDetection", true); 
		// With return-data false, no bitmap comes back in the result intent. The crop-result
		// branch instead reads the output file, or the returned URI on API 29+.
		intent.putExtra("return-data", false);
		m_activity.startActivityForResult(intent,requestCode);
	}
	
	//获取相机输出图片的uri
	public Uri GetCameraOutputUri()
	{
		//采用图片名与时间戳命名
		String timeStamp= new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The name is the capture prefix followed by a yyyyMMdd_HHmmss stamp, so two calls within
		// the same second resolve to the same file. If FindFile misses, the file is created with
		// SaveFile and looked up again. The result is stored in m_outputUri and also returned.
		m_outputUri = FilesAdpter.GetInstance().FindFile(IMAGE_FILE_CAPTURE_OUTPUT+timeStamp);
		
		if(m_outputUri==null)
		{
			FilesAdpter.GetInstance().SaveFile(IMAGE_FILE_CAPTURE_OUTPUT+timeStamp);
			m_outputUri = FilesAdpter.GetInstance().FindFile(IMAGE_FILE_CAPTURE_OUTPUT+timeStamp);
		}
		
		return m_outputUri;
	}
	
	/**
	 * Must be called before any other instance method. It keeps the activity used by every
	 * launcher and dialog, and it creates the public pictures output directory.
	 */
	public void Init(Activity activity)
	{
		m_activity = activity;
		
		File externDir =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File outputDir = new File(externDir, OUTPUT_DIR_NAME);
		
		if(!outputDir.exists()||!outputDir.isDirectory()) 
			outputDir.mkdirs();
	}
	
	/**
	 * Its result arrives under ALBUM_REQCODE, and OnActivityResult then starts a crop.
	 */
	private void OnClickAlbum()//接收来自系统相册
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		m_activity.startActivityForResult(intent, ALBUM_REQCODE);
	}
	
	/**
	 * Without camera permission it returns silently. No activity starts, so no result or native
	 * callback follows.
	 */
	public void OnClickCamera()//接收来自系统相机
	{
		if (!GameAppBase.checkCameraPermission()) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		int buildVersion = android.os.Build.VERSION.SDK_INT;
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The capture intent gets different extras depending on whether a back-facing camera
		// exists. The crop step sets the aspect again afterwards.
		if (HasBackCamera()) {
			// set the aspect ratio to square
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		} else // no rear view
		{
			intent.putExtra("cameraswnsensortype", 2);//to FrontCamera
			intent.putExtra("fullScreen", false);
			intent.putExtra("showActionIcons", false);
		}

		File tmpPhotoFile = GetTempPhotoFile();
		Log.d(LogTag, "[UserPictureChanger] [onClickCamera] --> " + tmpPhotoFile.getAbsolutePath());

		// On API 29+ the target URI is kept in m_outputUri for the result handler. Below 29 only a
		// FileProvider URI for the fixed temp file is sent, and the result handler rebuilds it
		// from GetTempPhotoFile.
		if (buildVersion >= Build.VERSION_CODES.Q) {
			m_outputUri = GetCameraOutputUri();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, m_outputUri);
		} else {
			Uri outputUri = FileProvider.getUriForFile(m_activity, m_activity.getApplicationContext().getPackageName() + ".provider", tmpPhotoFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		}

		m_activity.startActivityForResult(intent , CAMERA_REQCODE);
	}
	
	// Decodes the image behind a uri and saves it as a PNG in app-internal storage.
	
	private String SaveUriToInternalPng(Uri sourceUri, int[] outSize) {
		// Returns the saved file's path, or null on any failure. Both callers turn null into a
		// cancel callback.
		if (sourceUri == null) return null;

		InputStream asset = null;
		File tempPhotoFile = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();

			// First pass reads only the image bounds, without allocating pixels. That pass
			// consumes the stream, so the stream is closed and opened again for the real decode.
			opts.inJustDecodeBounds = true;
			asset = m_activity.getContentResolver().openInputStream(sourceUri);
			if (asset == null) return null;
			BitmapFactory.decodeStream(asset, null, opts);
			asset.close();

			int inW = opts.outWidth;
			int inH = opts.outHeight;

			// Data that is not a decodable image leaves the bounds at zero or negative, and the
			// method stops here.
			if (inW <= 0 || inH <= 0) return null;

			opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// Example: 4000x3000 gives sx = ceil(1.95) = 2 and sy = ceil(1.46) = 2, so
			// inSampleSize is 2, roughly 2000x1500. For 5000x1000 the sample size is 3. Images
			// whose longest edge is at most 2048 decode at full size.
			int maxBound = Math.max(inW, inH);
			if (maxBound > CHARCREATE_PIC_MAX) {
				float sx = (float) Math.ceil((float) inW / CHARCREATE_PIC_MAX);
				float sy = (float) Math.ceil((float) inH / CHARCREATE_PIC_MAX);
				opts.inSampleSize = (int) Math.max(sx, sy);
			}

			asset = m_activity.getContentResolver().openInputStream(sourceUri);

			if (asset == null) return null;

			Bitmap bmp = BitmapFactory.decodeStream(asset, null, opts);
			asset.close();
			if (bmp == null) return null;

			// Forces ARGB_8888. If the copy fails, the original bitmap is kept rather than
			// dropped.
			if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
				Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, false);
				if (copy != null) {
					bmp.recycle();
					bmp = copy;
				}
			}

			// Save to CharCreate dir and return the path
			int bmpW = bmp.getWidth();
			int bmpH = bmp.getHeight();
			File charCreateDir = new File(m_activity.getFilesDir(), "CharCreate");
			if (!charCreateDir.exists()) charCreateDir.mkdirs();
			// The file name is fixed, so each pick overwrites the previous one. Native code must
			// finish with the path before the next pick.
			tempPhotoFile = new File(charCreateDir, "photo_pick_src.png");
			FileOutputStream fos = new FileOutputStream(tempPhotoFile);
			boolean ok = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush(); fos.close();
			bmp.recycle();

			if (!ok) {
				Log.d(LogTag, "SaveUriToInternalPng: PNG compress returned false");
				return null;
			}

			// Reports the decoded size after subsampling, not the original size. It is written
			// only when the PNG was saved.
			if (outSize != null && outSize.length >= 2) {
				outSize[0] = bmpW;
				outSize[1] = bmpH;
			}

			return tempPhotoFile.getAbsolutePath();
		} catch (Exception ex) {
			Log.d(LogTag, "SaveUriToInternalPng fail: " + ex.toString());
			return null;
		}
	}

	// Shows a simple dialog that lets the user pick between camera and album.
	private void ShowSourceDialog(String title, DialogInterface.OnClickListener onSelect,
			DialogInterface.OnCancelListener onCancel)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		
		if(title != null && title.length() > 0)
		{
			builder.setTitle(title);
		}
		
		builder.setCancelable(true);
		// The index of each label in this array is the which value that the onSelect listeners
		// receive. Callers treat 0 as camera and 1 as album.
		builder.setItems(new String[]{"拍照", "取用相片"}, onSelect);
		builder.setOnCancelListener(onCancel);
		builder.show();
	}
	
	/**
	 * The crop size is stored before the dialog appears, so the crop that follows either source
	 * uses it. Cancelling the dialog tells native code that no photo comes, as a cancelled crop does.
	 */
	public void PickAndClipImage(final int width, final int height)
	{
		Log.d(LogTag, "UserPictureChangerAvatar PickAndClipImage");

		m_clipWidth  = width;
		m_clipHeight = height;

		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(LogTag, "UserPictureChangerAvatar PickAndClipImage: runOnUiThread");

				ShowSourceDialog("更換頭像", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							OnClickCamera();
						}
						else if (which == 1)
						{
							OnClickAlbum();
						}

						Log.d(LogTag, "UserPictureChangerAvatar PickAndClipImage: dismiss");
						dialog.dismiss();
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						Log.d(LogTag, "UserPictureChangerAvatar PickAndClipImage: onCancel");
						cancelCapturePic();
					}
				});
			}
		});
	}

    /**
     * No crop follows this picker. PICK_PICTURE goes straight to SaveUriToInternalPng and then to
     * onImagePick.
     */
    public void PickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        m_activity.startActivityForResult(Intent.createChooser(intent , "請選擇一張照片"), PICK_PICTURE);
    }

	/**
	 * Sets m_outputUri on both API branches, because the PICK_CAMERA_NOCROP result reads the
	 * capture back from that URI.
	 */
	public void TakePhotoNoCrop()
	{
		if (!GameAppBase.checkCameraPermission()) {
			return;
		}
		//取得相片Intent
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		int buildVersion = android.os.Build.VERSION.SDK_INT;

		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		//取得暫存路徑
		File tmpPhotoFile = GetTempPhotoFile();

		if(buildVersion >= Build.VERSION_CODES.Q)
			m_outputUri = GetCameraOutputUri();
		else
		{
			m_outputUri = FileProvider.getUriForFile(m_activity,
					m_activity.getApplicationContext().getPackageName() + ".provider", tmpPhotoFile);
		}

		//存到暫存目錄
		intent.putExtra(MediaStore.EXTRA_OUTPUT, m_outputUri);
		m_activity.startActivityForResult(intent, PICK_CAMERA_NOCROP);
	}

	public void cancelCamera()
	{
		cancelCapturePic();
	}
	
	/**
	 * Returns true only when a crop activity was started or a crop result was passed to
	 * picSavedCallBack. Finished no-crop flows, cancellations, unknown codes and any caught
	 * exception all return false.
	 */
	public boolean OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(LogTag, "UserPictureChangerAvatar onActivityResult: "+requestCode+" "+resultCode);
		try
		{
			switch(requestCode)
			{

				// The no-crop flows report through dispatch*, which posts to the GL thread. The
				// crop flows call picSavedCallBack or cancelCapturePic directly on the calling
				// thread.
				case PICK_CAMERA_NOCROP:
					if (resultCode != Activity.RESULT_OK)
					{
						dispatchCancelPickImage();
						return false;
					}
					// The array receives the width and height from SaveUriToInternalPng. They are
					// only read after a non-null path confirms they were filled.
					int[] cameraDims = new int[2];
					String cameraPath = SaveUriToInternalPng(m_outputUri, cameraDims);
					if (cameraPath != null) {
						Log.d(LogTag, "UserPictureChangerAvatar onImagePick (camera) Path: " + cameraPath);
						dispatchImagePick(cameraPath, cameraDims[0], cameraDims[1]);
					} else {
						Log.d(LogTag, "UserPictureChangerAvatar camera capture FAILED to read output");
						dispatchCancelPickImage();
					}
					break;

				case PICK_PICTURE:
					if(resultCode!=Activity.RESULT_OK)
					{
						dispatchCancelPickImage();
						return  false;
					}

					if (data != null)
					{
						Uri dataUri = data.getData();
						int[] sz = new int[2];
						String path = SaveUriToInternalPng(dataUri, sz);
						if (path != null) {
							Log.d(LogTag, "UserPictureChangerAvatar onImagePick Path: " + path);
							dispatchImagePick(path, sz[0], sz[1]);
						} else {
							Log.d(LogTag, "UserPictureChangerAvatar onImagePick FAILED to read uri (scoped storage / photopicker)");
							dispatchCancelPickImage();
						}
					}
					else
					{
						dispatchCancelPickImage();
						return  false;
					}
					break;
				
				case CAMERA_REQCODE:							//拍照返回
					if(resultCode==Activity.RESULT_OK)
					{
						int buildVersion = android.os.Build.VERSION.SDK_INT;
						
						// Crops the capture from where OnClickCamera sent it: m_outputUri on API
						// 29+, or a FileProvider URI rebuilt for the same fixed temp file below
						// 29.
						if(buildVersion >= Build.VERSION_CODES.Q)
							StartPhotoCrop(m_outputUri,CROP_CAMERA_REQCODE);//裁剪切换
						else
						{
							//设置文件保存路径
							File tmpPhotoFile = GetTempPhotoFile();
							Uri outputUri = FileProvider.getUriForFile(m_activity,
									m_activity.getApplicationContext().getPackageName() + ".provider", tmpPhotoFile);
							StartPhotoCrop(outputUri,CROP_CAMERA_REQCODE);//裁剪切换
						}
						return true;
					}
					else
						cancelCapturePic();
					break;
				
				case ALBUM_REQCODE:							//访问相册返回
					if(resultCode==Activity.RESULT_OK)
					{
						Uri albumUri=data.getData();
						if (albumUri != null)
						{
							StartPhotoCrop(data.getData(),CROP_ALBUM_REQCODE);//裁剪切换
							return true;
						}
						else
							cancelCapturePic();
					}
					else
						cancelCapturePic();
					break;
					
				case CROP_CAMERA_REQCODE:						// 拍照后---裁剪完成返回	
					case CROP_ALBUM_REQCODE:		// 从系统相册訪問完返回
						if(resultCode != Activity.RESULT_OK )
							cancelCapturePic();
						else
						{
							if(data!=null)
							{
								// By default reports the fixed crop output file. On API 29+ the
								// path comes from the returned URI through getPathFromUri, which
								// can be empty or null.
								File outputFile = GetOutputPhotoFile();
								String photoPath = outputFile.getAbsolutePath();
								
								int buildVersion = android.os.Build.VERSION.SDK_INT;
								if (buildVersion >= Build.VERSION_CODES.Q)
									photoPath = getPathFromUri(data.getData());
								
								picSavedCallBack(photoPath);
								return true;
							}
							else cancelCapturePic();
						}				
						break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A crop step that fails here (no crop app, no album data) would leave native
			// waiting for its answer.
			cancelCapturePic();
		}
		return false;
	}

	/** Runs the native image-pick callback on the GL thread. */
	private void dispatchImagePick(final String path, final int w, final int h)
	{
		org.cocos2dx.lib.Cocos2dxHelper.runOnGLThread(new Runnable()
		{
			@Override public void run() { onImagePick(path, w, h); }
		});
	}

	private void dispatchCancelPickImage()
	{
		org.cocos2dx.lib.Cocos2dxHelper.runOnGLThread(new Runnable()
		{
			@Override public void run() { onCancelPickImage(); }
		});
	}

	private native void onImagePick(String path, int w, int h);
	private native void onCancelPickImage();

	private native void picSavedCallBack(String string);

	private native void cancelCapturePic();

	private native void OpenVirtualFace(String photoPath);
	
	/**
	 * Returns the DATA column of the first row, or null when the query yields no row or fails.
	 */
	public String queryAbsolutePath(Context context, Uri uri)
	{
	    String[] proj = {MediaStore.Images.Media.DATA};
	    String result = null;
	    Cursor cursor = null;
	    try
	    {
	        cursor = context.getContentResolver().query(uri,proj, null, null, null);
	        if (null != cursor && cursor.moveToFirst())
	        {;
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            result = cursor.getString(column_index);
	        }else 
	        	result = null;

	    }catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    if(cursor!=null)cursor.close();
	    
	    return result;
	}
	
	/**
	 * Resolves a file path from three kinds of URI: document URIs from the known storage
	 * providers, content URIs, and file URIs. A null URI or an unmatched document authority gives
	 * an empty string. An unknown media type or scheme gives null.
	 */
	@SuppressLint("NewApi")
	private String getPathFromUri(Uri uri)
	{
		String path = "";
		if (uri == null)
			return path;

		if (DocumentsContract.isDocumentUri(m_activity, uri))
		{
			String authority = uri.getAuthority();
			if("com.android.externalstorage.documents".equals(authority))
			{
				String docId = DocumentsContract.getDocumentId(uri); // primary:Download/Weixin/abc.jpg
				// Example: doc id primary:Download/a.jpg splits into primary and Download/a.jpg,
				// so the path becomes the external storage root plus /Download/a.jpg. Ids from
				// other volumes leave the path empty.
				String[] split = docId.split(":");
				String type = split[0];
				if("primary".equals(type))
				{
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			}
			else if("com.android.providers.downloads.documents".equals(authority)) // downloads
			{
				String docId = DocumentsContract.getDocumentId(uri); // 265
				// The document id must be numeric. Long.parseLong throws otherwise, and the
				// exception reaches the caller.
				Uri uriContent = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				path = queryAbsolutePath(m_activity, uriContent);
			}
			else if("com.android.providers.media.documents".equals(authority))
			{
				String docId = DocumentsContract.getDocumentId(uri); // image:265
				// Example: image:265 selects the images table, and row 265 is queried for its DATA
				// path.
				String[] split = docId.split(":");
				String imageStore = split[0];
				Uri documentUri = null;
				if("image".equals(imageStore))
				{
					documentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				else if("video".equals(imageStore))
				{
					documentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				else if("audio".equals(imageStore))
				{
					documentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				else
					return null;
				Uri source = ContentUris.withAppendedId(documentUri, Long.parseLong(split[1]));
				path = queryAbsolutePath(m_activity, source);
			}
		}
		else
		{
			if("content".equals(uri.getScheme()))
			{
				path = queryAbsolutePath(m_activity, uri);
			}
			else if("file".equals(uri.getScheme()))
			{
				path = uri.getPath();
			}
			else return null;
		}

		return path;

	}
	
	
	/**
	 * Shows the source dialog and sends exactly one choice to native code per dialog: 0, 1, or -1
	 * for cancel. The reported flag stops a click and a cancel from both reporting.
	 */
	public void ShowPhotoSourceChooser(final String title)
	{
		Log.d(LogTag, "UserPictureChangerAvatar ShowPhotoSourceChooser");
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final boolean[] reported = {false};
				ShowSourceDialog(title, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (reported[0]) return;
						reported[0] = true;
						int choice = (which == 0 || which == 1) ? which : -1;
						onPhotoSourceChosen(choice);
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (reported[0]) return;
						reported[0] = true;
						onPhotoSourceChosen(-1);
					}
				});
			}
		});
	}

	/** Native callback with the chosen photo source, or -1 when cancelled. */
	private native void onPhotoSourceChosen(int choice);
	
	/**
	 * Draws the photo onto a copy of the frame asset scaled to fit it. If isSquare is true, only
	 * the photo is drawn, at the photo's own size. Otherwise a half-size logo band and the name
	 * are added above the photo. A photo that is missing or cannot be decoded, or an IOException
	 * while opening the assets, returns null.
	 */
	public Bitmap ImageAddFrame(String photoPath , String aName, boolean isSquare)
	{
		Bitmap frameBmp = null;
		Bitmap photoBmp = null;
		Bitmap combinationBmap = null;
		Canvas canvas=null;
		try
		{
			InputStream frameIn = m_activity.getApplicationContext().getAssets().open(IMG_CONBINATION_BG);
			frameBmp=BitmapFactory.decodeStream(frameIn);
			frameIn.close();
			photoBmp = BitmapFactory.decodeFile(photoPath);
			if (photoBmp == null)
				return null;
			
			InputStream logoIn = m_activity.getApplicationContext().getAssets().open(IMG_CONBINATION_LOGO);
			Bitmap srcBmp = BitmapFactory.decodeStream(logoIn);
			logoIn.close();
			Bitmap logoBmap = Bitmap.createScaledBitmap(srcBmp, srcBmp.getWidth()/2, srcBmp.getHeight()/2, false);
			// Example: a 256x256 photo with a 200x100 logo gives a 100x50 logo and totalDist 90.
			// The frame becomes 296x386, the logo is drawn at (98, 20) and the photo at (20, 110).
			int totalDist = logoBmap.getHeight() + ALBUM_SPACE;
			
			int newWidth,newHeight;
			if(isSquare)
			{
				newWidth = photoBmp.getWidth();
				newHeight = photoBmp.getHeight();
			}
			else
			{
				newWidth = photoBmp.getWidth() + ALBUM_SPACE;
				newHeight = photoBmp.getHeight() + ALBUM_SPACE + totalDist;
			}
			
			frameBmp = Bitmap.createScaledBitmap(frameBmp, newWidth,newHeight, false);
			combinationBmap = Bitmap.createBitmap(frameBmp.getWidth(), frameBmp.getHeight(), frameBmp.getConfig());
			canvas = new Canvas(combinationBmap);

			Paint textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(32);
			
			if(isSquare)
			{
				canvas.drawBitmap(photoBmp, 0, 0, null);
			}
			else
			{
				canvas.drawBitmap(frameBmp, 0, 0, null);
				canvas.drawBitmap(logoBmap, (frameBmp.getWidth() - logoBmap.getWidth())/2,(totalDist-logoBmap.getHeight())/2, null);
				canvas.drawText(aName, (frameBmp.getWidth() + logoBmap.getWidth())/2 + ALBUM_SPACE/2, logoBmap.getHeight(), textPaint); //加入文字
				canvas.drawBitmap(photoBmp, ALBUM_SPACE/2, totalDist + ALBUM_SPACE/2, null);
			}
			
		} catch (IOException e)
		{
			return combinationBmap;
		}
		
		return combinationBmap;
	}
	
	/**
	 * Writes the framed image into the album directory under the last path segment of photoPath.
	 * If a file with that name already exists, it reports success without writing again. Otherwise
	 * the final result comes from the media scan callback: true only if the scanner returned a
	 * URI.
	 */
	public void SaveImageToAlbum(String photoPath , String PhotoName, boolean isSquare)
	{
		File outputDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_ALBUN_DIRECTORY);
		
		if(!outputDir.exists()||!outputDir.isDirectory()) 
			outputDir.mkdirs();
		
		// Example: /a/b/pic.png gives pic.png. A path with no slash is used whole.
		int pos = photoPath.lastIndexOf("/");
		String sdPath;
		
		if(pos == -1)
			sdPath = outputDir + "/" +photoPath;
		else
			sdPath = outputDir + "/" + photoPath.substring(pos+1);
		
		File file = new File(sdPath);
		
		if(file.exists()&&!file.isDirectory())
		{
			onAddPhotoToAlbumResut(true);
			return ;
		}
		
		Bitmap bmp = null;
		bmp = ImageAddFrame(photoPath , PhotoName , isSquare);
		if(bmp == null)
		{
			onAddPhotoToAlbumResut(false);
			return;
		}
		
		OutputStream stream;
		try
		{
			stream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, stream);
			stream.flush();
			stream.close();
			
			MediaScannerConnection.scanFile(m_activity.getApplicationContext(), new String[]{sdPath}, new String[]{"image/*"},
					new MediaScannerConnection.OnScanCompletedListener()
					{
						@Override
						public void onScanCompleted(String path, Uri uri)
						{
							if(uri == null)
								onAddPhotoToAlbumResut(false);
							else
								onAddPhotoToAlbumResut(true);
						}
					});
		
		}
		catch (IOException e)
		{
			onAddPhotoToAlbumResut(false);
		}
	}
	
	private native void onAddPhotoToAlbumResut(boolean result);

	/**
	 * Needs the named app to be installed, and always uses the non-square frame.
	 * onShareResut(true) is sent right after the dialog is shown, so it reports that the dialog
	 * opened, not that a post was made.
	 */
	public void ShareImageToFB(String photoPath, String PhotoName)
	{	
		Bitmap bmp = null;
		if(GameAppBase.IsAppInstalled(m_activity.getApplicationContext(), "com.facebook.katana"))
		{
			bmp = ImageAddFrame(photoPath , PhotoName , false);
			if(bmp == null)
			{
				onShareResut(false);
				return ;
			}
		}
		else
		{
			onShareResut(false);
			return ;
		}
		
		SharePhoto photo = new SharePhoto.Builder().setBitmap(bmp).build();
		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
		
		ShareDialog shareDialog =new ShareDialog(m_activity);
		
		shareDialog.show(content, ShareDialog.Mode.NATIVE);
		onShareResut(true);
	}
	
	private native void onShareResut(boolean result);
}

/*
 * Caches two storage paths once InitUniqueIdManager has run: the app's private files directory
 * and, when external storage is mounted, a hidden folder on it that is created if missing. The
 * getters only return these cached strings, so they must be called after initialisation.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class UniqueIdManager {
	private static final String LogTag = "UniqueIdManager";
	
	private static String m_appPathStr = "";	//程式存放路徑
	private static String m_devicePathStr = "";	//下載更新檔用
	private static Activity m_currentActivity = null;
	
	public static void InitUniqueIdManager(Activity activity) {
		m_currentActivity = activity;
		
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
		if(sdCardExist) {
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".igs.vigor");
			m_devicePathStr = f.getAbsolutePath()+File.separator;

			if(!f.exists()) {
				f.mkdirs();
			}
		}
		
		m_appPathStr  = m_currentActivity.getFilesDir().getAbsolutePath()+File.separator;
	}

	public static String GetAppPath() {
		return m_appPathStr;
	}
	
	public static String GetDevicePath() {
		// Below Android 10 (API 29) the external folder is returned, and from Q onward the private
		// app path is used instead.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
			return m_devicePathStr;
		}
		else{
			return m_appPathStr;
		}
	}
	
	/**
	 * Returns the external folder on every API level, keeping its initial value when storage was
	 * not mounted at init.
	 */
	public static String GetDevicePathForUpdate() {
		return m_devicePathStr;
	}
}

/*
 * Turns the torch of the first camera reported by CameraManager on or off, only on Android 11 (API
 * R) and later; on older versions both calls do nothing. The static methods need only an Activity
 * to reach the camera service, so the lazily created instance holds no state.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class Flash {
    private static Flash g_flash;

    public static Flash GetInstance() {
        if(g_flash == null) {
            synchronized (LoadingView.class){
                if(g_flash == null){
                    g_flash = new Flash(); //單例模式
                }
            }
        }
        return g_flash;
    }

    public static void OpenFlash(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Opening returns silently when GameAppBase.checkFlashPermission() is false;
            // CloseFlash makes no such check.
            if(!GameAppBase.checkFlashPermission())
                return;

            try {
                final CameraManager camManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                String cameraId = null;
                String[] allId = camManager.getCameraIdList();
                // An empty id list leaves the torch unchanged, and CameraAccessException is only
                // printed, so callers get no failure signal.
                if (allId != null && allId.length > 0) {
                    cameraId = camManager.getCameraIdList()[0]; // Usually back camera is at 0 position.
                    camManager.setTorchMode(cameraId, true);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static void CloseFlash(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                final CameraManager camManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                String cameraId = null;
                String[] allId = camManager.getCameraIdList();
                if (allId != null && allId.length > 0) {
                    cameraId = camManager.getCameraIdList()[0]; // Usually back camera is at 0 position.
                    camManager.setTorchMode(cameraId, false);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }
}

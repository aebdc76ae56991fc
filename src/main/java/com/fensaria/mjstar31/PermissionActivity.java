/*
 * Checks runtime permissions at launch before starting mjstar31. onCreate picks the permission
 * list for the device's API level and collects the entries whose checkSelfPermission result is
 * not PERMISSION_GRANTED. It then either proceeds at once or requests them with
 * REQUEST_PERMISSION_CODE, and onRequestPermissionsResult proceeds on a grant and exits the
 * process on a denial.
 */
package com.fensaria.mjstar31;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {
    private static final String logTag = "PermissionActivity";

    // 要申請的权限
    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Empty, so on Android 13 and later no permission is requested and onCreate proceeds straight
     * to mjstar31.
     */
    String[] permissionsHigh = new String[]{
    };

    // 權限狀態
    List<String> mPermissionList = new ArrayList<>();
    private static final int REQUEST_PERMISSION_CODE = 0;


    /**
     * val is only logged; this activity is finished so that Back does not return to it.
     */
    private void GoToNextActivity(String val) {
        androidx.multidex.MultiDex.install(this);

        Log.d(logTag, "GoToNextActivity:"+val);

        Intent intent = new Intent(PermissionActivity.this, mjstar31.class);
        intent.putExtras(getIntent());

        finish();
        PermissionActivity.this.startActivity(intent);
    }

    private boolean checkPermissionResults(@NonNull String[] permissions,
                                           @NonNull int[] grantResults){
        // Only the first result is inspected, which is enough for the single-entry lists here; an
        // empty array, as when the request is interrupted, counts as not granted.
        if (grantResults.length > 0){
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
                // 權限未申請

                androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_activity_layout);

        Log.d(logTag, "onCreate:");

        // 檢查授權狀態
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mPermissionList.clear();
            for (String permission:permissionsHigh){
                if(ContextCompat.checkSelfPermission(this,permission)!= PackageManager.PERMISSION_GRANTED){
                    // 未授權狀態
                    mPermissionList.add(permission);
                    Log.d(logTag, "mPermissionList:"+permission);
                }
            }

            // 未授權狀態不為空，動態申請授權
            if(mPermissionList.isEmpty()){
                GoToNextActivity("empty");
            }else{
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
                Log.d(logTag, "requestPermissions");

            }
        }
        else {
            // Below Android 13 only WRITE_EXTERNAL_STORAGE is checked; the list is cleared first
            // so that only permissions still missing are requested.
            mPermissionList.clear();
            for (String permission:permissions){
                if(ContextCompat.checkSelfPermission(this,permission)!= PackageManager.PERMISSION_GRANTED){
                    // 未授權狀態
                    mPermissionList.add(permission);
                    Log.d(logTag, "mPermissionList:"+permission);
                }
            }

            // 未授權狀態不為空，動態申請授權
            if(mPermissionList.isEmpty()){
                GoToNextActivity("empty");
            }else{
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
                Log.d(logTag, "requestPermissions");

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Denial of the first permission finishes the activity and ends the process with
        // System.exit(0); a grant, or a different request code, continues to mjstar31.
        if (requestCode == REQUEST_PERMISSION_CODE && !checkPermissionResults(permissions, grantResults)) {
            Log.d(logTag, "權限未申請");
            finish();
            System.exit(0);
        }
        else {
            GoToNextActivity("PermissionGranted");
        }
    }
}

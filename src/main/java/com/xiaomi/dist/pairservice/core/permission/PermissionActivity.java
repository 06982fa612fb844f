/*
 * Requests runtime permissions for a caller: the permission names arrive as a string array extra
 * in the launching intent, onCreate hands them to the system request, and the result callback
 * checks the grants and closes the activity.
 */
package com.xiaomi.dist.pairservice.core.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.dist.DistLogger;

import miuix.appcompat.app.AppCompatActivity;

public class PermissionActivity extends AppCompatActivity {
    public static final String TAG = "PermissionActivity";

    public static final String EXTRA_PERMISSION = "permission";
    /**
     * Passed to requestPermissions and echoed back in the result callback, which logs it without
     * checking it.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DistLogger.info(TAG, "onCreate");
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSION);
        // With nothing to request, the activity closes at once.
        if (permissions == null || permissions.length <= 0) {
            DistLogger.error(TAG, "permissions is null or empty");
            finish();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DistLogger.info(TAG, "onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DistLogger.info(TAG, "onRequestPermissionsResult, requestCode =" + requestCode);
        // Starting from length > 0 makes an empty result array count as not granted; one
        // non-granted entry, e.g. [GRANTED, DENIED], clears the flag and stops the loop.
        boolean allPermissionsGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }
        DistLogger.info(TAG, "allPermissionsGranted = " + allPermissionsGranted);
        // The outcome only reaches the log; the activity finishes either way.
        finish();
    }
}

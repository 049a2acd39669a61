/*
 * Starts with the permission array and listener key that PermissionsUtil put in its intent, and
 * requests those permissions at once in onCreate. onRequestPermissionsResult then takes the
 * listener out by its key, reports the answer and finishes.
 */
package com.dalmelio.android.sdk.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks Android for the permissions PermissionsUtil passes, hands the user's answer to the waiting
 * listener and finishes.
 */
public class PermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_KEY = "key";
    private static final int REQUEST_CODE = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The lookup also removes the listener, so a second result for the same key finds null and
        // reports nothing.
        PermissionListener listener = PermissionsUtil.fetchListener(getIntent().getStringExtra(EXTRA_KEY));
        if (listener != null) {
            // An empty result, as Android gives for an interrupted request, counts as denied. A
            // single denial among several answers also gives denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                listener.permissionGranted(permissions);
            } else {
                listener.permissionDenied(permissions);
            }
        }
        finish();
    }
}

/*
 * Asks for permission to write external storage, then opens EmpireActivity. If the permission is
 * already held, the game starts at once. Otherwise the permission is requested through
 * PermissionsUtil, and the game starts whether the user grants or denies it.
 */
package com.dalmelio.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellaren.of.kings.EmpireActivity;
import com.dalmelio.android.sdk.utils.permission.PermissionListener;
import com.dalmelio.android.sdk.utils.permission.PermissionsUtil;

public class RequestPermissionAcctivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PermissionsUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startGame();
        } else {
            // Both callbacks start the game, so a denial never blocks it. The app simply runs
            // without storage access.
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                                                  @Override
                                                  public void permissionGranted(String[] permissions) {
                                                      startGame();
                                                  }

                                                  @Override
                                                  public void permissionDenied(String[] permissions) {
                                                      startGame();
                                                  }
                                              }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    false, null);
        }

    }

    private void startGame() {
        Intent intent = new Intent(this, EmpireActivity.class);
        startActivity(intent);
        // Finishing right after startActivity removes this activity from the back stack, so
        // pressing Back in the game does not return here.
        finish();
    }

}

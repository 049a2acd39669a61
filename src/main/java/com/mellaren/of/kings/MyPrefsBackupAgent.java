/*
 * Backup agent that registers one SharedPreferences file with the Android backup service, through
 * a single helper, so it is saved and restored.
 */
package com.mellaren.of.kings;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

public class MyPrefsBackupAgent extends BackupAgentHelper {
    // 文件名 
    static final String PREFS = "user_preferences_new";
    // BackupHelper对应的key
    static final String PREFS_BACKUP_KEY = "prefs";
    private static final String TAG = "DTD";
    @Override
	public void onCreate() {
		Log.d(TAG, "MyPrefsBackupAgent start");
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
        // The key tags this helper's data in the backup set, so changing it would leave older
        // backups unmatched on restore.
        addHelper(PREFS_BACKUP_KEY, helper);
    }
}

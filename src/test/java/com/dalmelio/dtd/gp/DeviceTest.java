/*
 * Tests three device-level paths under Robolectric: the local-notification alarm, the device-id
 * lookup chain, and the backup agent named in the manifest. Each test drives the real receiver,
 * service or helper. It then checks what they leave behind in the shadows of system services, in
 * shared preferences and in static fields. setForeground plants a fake running-process list, so
 * one alarm can be replayed with the app seen as foreground or as cached. forgetDeviceId empties
 * UUIDHelper's two static id fields between steps, so each lookup runs against only the sources
 * the test has just arranged.
 */
package com.dalmelio.dtd.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupAgentHelper;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.dalmelio.util.RequestPermissionAcctivity;
import com.mellaren.of.kings.MyPrefsBackupAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.cocos2dx.ext.UUIDHelper;
import org.dalvaria.notifies.LocalBroadcastReceiver;
import org.dalvaria.notifies.LocalNotificationIntentService;
import org.dalvaria.notifies.LocalNotificationManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class DeviceTest extends GameTestBase {

    private final Application m_App = RuntimeEnvironment.getApplication();

    /**
     * Replaces the activity manager's process list with a single entry for this package, at
     * foreground or cached importance. The two halves of the alarm test differ only in this list.
     */
    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = m_App.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) m_App.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * The same alarm intent is sent twice. In the foreground no notification appears. In the
     * background one appears, and replaying its content intent into the intent service records the
     * code and data, keeps the push-click extras in preferences, starts the permission activity as
     * a new task and leaves no notification behind.
     */
    @Test
    public void alarmShowsANotificationInTheBackgroundWhoseTapRecordsTheSelectionAndRelaunches() {
        NotificationManager nm = (NotificationManager) m_App.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent alarm = new Intent(m_App, LocalBroadcastReceiver.class)
                .putExtra("com.mellaren.of.notificationCodeKey", "troops_ready")
                .putExtra("com.mellaren.of.actionDataKey", new byte[]{1, 2})
                .putExtra("com.mellaren.of.notificationBodyKey", "Your troops are ready")
                .putExtra("cok_push_click_data", "open_barracks")
                .putExtra("cok_push_click_data_type", 3);
        setForeground(true);
        m_App.sendBroadcast(alarm);
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());

        setForeground(false);
        m_App.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your troops are ready", shown.extras.getString(Notification.EXTRA_TEXT));

        // getSavedIntent gives back the intent wrapped by the PendingIntent. Building the service
        // does not handle it, so onHandleIntent is called directly with that intent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildService(LocalNotificationIntentService.class, tap).create().get().onHandleIntent(tap);
        assertTrue(LocalNotificationManager.wasNotificationSelected);
        assertEquals("troops_ready", LocalNotificationManager.selectedNotificationCode);
        assertArrayEquals(new byte[]{1, 2}, LocalNotificationManager.selectedNotificationData);
        Map<String, ?> kept = m_App.getSharedPreferences("local_notification_prefs", Context.MODE_PRIVATE).getAll();
        assertEquals("open_barracks", kept.get(LocalNotificationManager.PREF_PUSH_CLICK_DATA));
        assertEquals(3, kept.get(LocalNotificationManager.PREF_PUSH_CLICK_DATA_TYPE));
        // nextStarted discards any other activities started before the one looked for.
        Intent relaunch = nextStarted(RequestPermissionAcctivity.class);
        assertNotNull(relaunch);
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, shadowOf(nm).size());
    }

    private static void forgetDeviceId() throws Exception {
        setStatic(UUIDHelper.class, "s_UUID", "");
        setStatic(UUIDHelper.class, "s_UUIDFromSDCard", "");
    }

    /**
     * The lookup order is checked by removing one source per step: preferences first, then the
     * system setting, then the file on external storage, and with all three empty a new id is
     * created.
     */
    @Test
    public void deviceIdComesFromPreferencesThenSettingsThenSdCardElseANewOneIsKept() throws Exception {
        Context game = startGame().get();
        android.content.SharedPreferences prefs = game.getSharedPreferences(UUIDHelper.PREFS_NAME, Context.MODE_PRIVATE);
        Settings.System.putString(game.getContentResolver(), "dalmelio_uuid", "settings-id");
        prefs.edit().putString(UUIDHelper.PREF_KEY, "pref-id").commit();
        forgetDeviceId();
        assertEquals("pref-id", UUIDHelper.getUUID());

        prefs.edit().clear().commit();
        forgetDeviceId();
        assertEquals("settings-id", UUIDHelper.getUUID());
        // An id taken from the setting is also written back into the preferences.
        assertEquals("settings-id", prefs.getString(UUIDHelper.PREF_KEY, ""));

        // The card file can only be read with mounted storage and both storage permissions
        // granted. Its name is the package name followed by "default", under system/identity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(m_App).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File card = new File(Environment.getExternalStorageDirectory(), "system/identity/" + game.getPackageName() + "default");
        card.getParentFile().mkdirs();
        Files.write(card.toPath(), "card-id".getBytes());
        // Putting null clears the setting, so this step can only be answered by the card file.
        Settings.System.putString(game.getContentResolver(), "dalmelio_uuid", null);
        prefs.edit().clear().commit();
        forgetDeviceId();
        assertEquals("card-id", UUIDHelper.getUUID());

        card.delete();
        prefs.edit().clear().commit();
        forgetDeviceId();
        // With every source empty, getUUID creates a non-empty id. It returns the same id on the
        // next call, writes it to the card file, and finds it again after the cache is cleared.
        String created = UUIDHelper.getUUID();
        assertFalse(created.isEmpty());
        assertEquals(created, UUIDHelper.getUUID());
        assertEquals(created, new String(Files.readAllBytes(card.toPath())));
        forgetDeviceId();
        assertEquals(created, UUIDHelper.getUUID());
    }

    /**
     * The agent's helpers are reached by reflection through the private mDispatcher and mHelpers
     * fields. The helper registered under "prefs" must cover exactly one preferences file.
     */
    @Test
    public void backupAgentOfTheAppBacksUpTheUserPreferences() throws Exception {
        assertEquals(MyPrefsBackupAgent.class.getName(), m_App.getApplicationInfo().backupAgentName);
        BackupAgentHelper agent = Robolectric.buildBackupAgent(MyPrefsBackupAgent.class).create().get();
        Map<String, Object> helpers = getField(getField(agent, "mDispatcher"), "mHelpers");
        assertArrayEquals(new String[]{"user_preferences_new"}, getField(helpers.get("prefs"), "mPrefGroups"));
    }
}

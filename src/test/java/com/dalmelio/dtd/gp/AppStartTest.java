/*
 * Robolectric tests of app start-up. They check the application's setup order and results, and the
 * launcher's storage permission flow through PermissionActivity before the game activity opens.
 * The launcher tests read started intents through the inherited nextStarted and feed the
 * permission answer in by hand.
 */
package com.dalmelio.dtd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalmelio.android.sdk.utils.permission.PermissionActivity;
import com.dalmelio.util.RequestPermissionAcctivity;
import com.mellaren.of.kings.EmpireActivity;

import com.dalrolio.chatservice.CSConfigHelper;
import com.facebook.FacebookSdk;
import com.mellaren.of.kings.EmpireApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends GameTestBase {

    @Test
    public void applicationRunsBaseSetupThenGameSetup() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EmpireApplication);
        List<String> dtdLogs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DTD")) {
            dtdLogs.add(item.msg);
        }
        // indexOf gives the first position of each message under the DTD tag. For example, the
        // UtilApplication line at 0 and the bare onCreate at 1 passes as 1 > 0. The list itself
        // serves as the failure message.
        assertTrue(dtdLogs.toString(), dtdLogs.indexOf("onCreate") > dtdLogs.indexOf("UtilApplication onCreate com.dalmelio.dtd.gp"));
        assertTrue(FacebookSdk.isInitialized());
        // The chat and translate server settings must match what the application sets at start.
        assertEquals("http://chat.game.example:8080", CSConfigHelper.getChatServerUrl());
        assertEquals("chat.game.example", CSConfigHelper.getChatServerIp());
        assertEquals("http://translate.game.example:8080", CSConfigHelper.getTranslateServerUrl());
    }

    @Test
    public void launcherAsksForStorageOnceThenOpensTheGameWhateverTheAnswer() {
        // The same flow runs once granted and once denied, and either answer must still open the
        // game.
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            Application app = RuntimeEnvironment.getApplication();
            Activity launcher = Robolectric.buildActivity(RequestPermissionAcctivity.class).setup().get();
            Intent request = nextStarted(PermissionActivity.class);
            assertNull(nextStarted(EmpireActivity.class));

            PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
            String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // PermissionActivity asks at once in onCreate, so after setup the shadow has already
            // recorded the request.
            assertEquals(asked[0], shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
            // 64 is PermissionActivity's REQUEST_CODE, though its result handler does not check
            // it.
            asking.onRequestPermissionsResult(64, asked, new int[]{answer});

            assertNotNull(nextStarted(EmpireActivity.class));
            assertTrue(launcher.isFinishing());
            assertTrue(asking.isFinishing());
        }
    }

    @Test
    public void launcherWithStorageGrantedOpensTheGameAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // With storage already granted, the test expects the game to open without any
        // PermissionActivity start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(RequestPermissionAcctivity.class).setup().get();
        assertNotNull(nextStarted(EmpireActivity.class));
        assertNull(nextStarted(PermissionActivity.class));
        assertTrue(launcher.isFinishing());
    }
}

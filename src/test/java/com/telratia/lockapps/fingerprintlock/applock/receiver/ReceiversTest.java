/*
 * Checks the app's broadcast-driven behavior: relocking after the screen turns off, LockService
 * restarting itself with alarms armed, starting on boot, and auto-locking packages as they are
 * installed. Before each test, setUp grants the permissions and makes CHAT the only locked
 * package. Screen-off steps use helpers from LockServiceTest (foreground, awaitStart, assertLock)
 * to bring an app to the front and see which lock screen starts. Robolectric only records started
 * services, so the tests read that record and create the service themselves where its work
 * matters.
 */
package com.telratia.lockapps.fingerprintlock.applock.receiver;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.grantPermissions;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.prefs;
import static com.telratia.lockapps.fingerprintlock.applock.service.LockServiceTest.CHAT;
import static com.telratia.lockapps.fingerprintlock.applock.service.LockServiceTest.assertLock;
import static com.telratia.lockapps.fingerprintlock.applock.service.LockServiceTest.awaitStart;
import static com.telratia.lockapps.fingerprintlock.applock.service.LockServiceTest.foreground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telratia.lockapps.fingerprintlock.applock.service.LockService;
import com.telratia.lockapps.fingerprintlock.applock.service.ScreenOnService;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Relock after screen off, and keeping the lock service alive. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Only tests that assign this get their service destroyed in tearDown.
     */
    private ServiceController<LockService> service;

    @Before
    public void setUp() {
        grantPermissions();
        PreferenceUtils.saveLocked(app(), new ArrayList<>(Collections.singletonList(CHAT)));
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /**
     * Consumes one recorded service start; null when none is left.
     */
    private static String nextService() {
        Intent started = shadowOf(app()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Receivers run on the main looper, so idling delivers the broadcast before the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screenOffRelocksUnlockedApp() throws Exception {
        // CHAT is marked, and the screen-off flags for CHAT and this app are cleared so the test
        // starts from a known state.
        PreferenceUtils.setMarkedPackage(app(), CHAT);
        PreferenceUtils.setUnlockPackageScreenOff(app(), CHAT, false);
        PreferenceUtils.setUnlockPackageScreenOff(app(), app().getPackageName(), false);
        service = Robolectric.buildService(LockService.class).create();
        foreground(CHAT);
        // With CHAT marked, bringing it forward must start no lock screen within 500 ms.
        assertNull(awaitStart(500));

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(PreferenceUtils.isScreenOff(app()));
        assertEquals(ScreenOnService.class.getName(), nextService());
        // The recorded start is not run by Robolectric, so the service is created here to do its
        // screen-off work.
        Robolectric.buildService(ScreenOnService.class).create();
        assertTrue(PreferenceUtils.isUnlockedPackageScreenOff(app(), app().getPackageName()));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(PreferenceUtils.isScreenOff(app()));

        foreground(CHAT);
        // After the screen comes back on, CHAT must be locked again with the pattern screen.
        assertLock(PatternWithFingerprintActivity.class, CHAT, awaitStart(2000));
    }

    @Test
    public void destroyedServiceIsStartedAgainAndAlarmsArmed() {
        Robolectric.buildService(LockService.class).create().destroy();
        // Idling runs what destroy posted, which must include a request to start LockService
        // again.
        ShadowLooper.idleMainLooper();
        assertEquals(LockService.class.getName(), nextService());
        Set<String> targets = new HashSet<>();
        // Gathers the target class of each scheduled alarm's PendingIntent; both receivers must be
        // among them.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(targets.contains(RepeatReceiver.class.getName()));
        assertTrue(targets.contains(RestartServiceReceiver.class.getName()));
    }

    @Test
    public void bootStartsServiceOnlyWhenNotRunning() {
        // With no running services recorded, boot must start LockService.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LockService.class.getName(), nextService());

        // Reports LockService as already running, so the second boot broadcast must start nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), LockService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(nextService());
    }

    @Test
    public void newlyInstalledAppIsLocked() {
        service = Robolectric.buildService(LockService.class).create();
        // The same package sent twice must be locked once.
        broadcast(added("com.example.new"));
        broadcast(added("com.example.new"));
        // A replacing install is an update, not a new app, and must not be locked.
        broadcast(added("com.example.upd").putExtra(Intent.EXTRA_REPLACING, true));
        // commit writes at once, so the receiver already sees auto-locking switched off.
        prefs().edit().putBoolean("auto_lock_new", false).commit();
        broadcast(added("com.example.off"));
        // Expected list: CHAT from setUp, then the single new package.
        assertEquals(java.util.Arrays.asList(CHAT, "com.example.new"), PreferenceUtils.getLocked(app()));
    }

    private static Intent added(String pkg) {
        // The package name travels as a "package:" URI in the intent data.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
    }
}

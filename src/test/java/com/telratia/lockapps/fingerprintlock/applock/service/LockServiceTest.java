/*
 * Runs the real LockService under Robolectric and checks when it opens a lock screen. Before each
 * test, permissions are granted and only CHAT is marked locked. A test then builds the service
 * with start(), adds fake foreground events to the shadow UsageStatsManager through foreground(),
 * and polls with awaitStart() for the activity the service starts. assertLock() then checks that
 * activity's class and its "pkgname" extra. The service reacts in real time, so awaitStart sleeps
 * instead of moving a fake clock, and tearDown destroys any live service so it does not keep
 * running into the next test.
 */
package com.telratia.lockapps.fingerprintlock.applock.service;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.grantPermissions;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The service's usage-event tick opens the lock screen for a locked app. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    public static final String CHAT = "com.example.chat";
    /**
     * Added to each event's timestamp so every event is later than the one before, even within the
     * same millisecond; being static, it keeps growing across tests.
     */
    private static long seq;
    private ServiceController<LockService> service;

    /** The system reports that the package came to the front. */
    public static void foreground(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The pre-increment means the first event ever added is stamped one millisecond after the
        // current time.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() + ++seq, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** Lets the timer thread tick in real time until an activity is started, for at most the given ms. */
    public static Intent awaitStart(long millis) throws InterruptedException {
        // Polls in 50 ms steps, so awaitStart(500) makes ten checks and a negative result costs
        // about half a second; a millis of 0 returns null without checking.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            // Runs queued main-thread work so anything the service posted there, such as the
            // activity start, happens before the check.
            ShadowLooper.idleMainLooper();
            // The shadow hands each started intent out only once, so a later call will not see
            // this start again.
            Intent started = shadowOf(app()).getNextStartedActivity();
            if (started != null) return started;
        }
        return null;
    }

    /**
     * started must not be null; a null from awaitStart fails here with a NullPointerException, not
     * an assertion message.
     */
    public static void assertLock(Class<?> screen, String pkg, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(pkg, started.getStringExtra("pkgname"));
    }

    @Before
    public void setUp() {
        grantPermissions();
        PreferenceUtils.saveLocked(app(), Collections.singletonList(CHAT));
    }

    @After
    public void tearDown() {
        // service is null when a test never started it or destroyed it itself, so destroy runs at
        // most once.
        if (service != null) service.destroy();
    }

    private void start() {
        // Only onCreate runs, with no onStartCommand, so the lock checks must already start from
        // creation.
        service = Robolectric.buildService(LockService.class).create();
    }

    @Test
    public void lockedAppComingToFrontOpensPatternLock() throws Exception {
        start();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service has posted a notification under id 121 by the time create() returns, with
        // this text and channel.
        assertEquals(app().getString(com.telratia.lockapps.fingerprintlock.applock.R.string.privacy_protected),
                shadowOf(shadowOf(nm).getNotification(121)).getContentText());
        assertEquals("APP_LOCK_CHANNEL", shadowOf(nm).getNotification(121).getChannelId());
        foreground(CHAT);
        assertLock(PatternWithFingerprintActivity.class, CHAT, awaitStart(2000));
    }

    @Test
    public void pinLockTypeOpensPinLock() throws Exception {
        // LockType 0 selects the PIN screen; the first test sets no type and gets the pattern
        // screen.
        prefs().edit().putInt("LockType", 0).commit();
        start();
        foreground(CHAT);
        assertLock(PinWithFingerprintActivity.class, CHAT, awaitStart(2000));
    }

    @Test
    public void onlyLockedAppsAndInstallerAreLocked() throws Exception {
        // The app's own package is added to the locked list, yet it is expected not to lock below,
        // so the service passes over its own package.
        PreferenceUtils.addLocked(app(), app().getPackageName());
        start();
        foreground("com.example.other");
        assertNull(awaitStart(500));
        foreground(app().getPackageName());
        assertNull(awaitStart(500));
        // The installer was never put in the locked list but still locks while "lock_uninstall" is
        // unset.
        foreground("com.google.android.packageinstaller");
        assertLock(PatternWithFingerprintActivity.class, "com.google.android.packageinstaller", awaitStart(2000));

        prefs().edit().putBoolean("lock_uninstall", false).commit();
        // Bringing another app forward first makes the installer event below a fresh switch, not a
        // repeat of the app already in front, so the missing lock rests on "lock_uninstall" being
        // false.
        foreground("com.example.other");
        foreground("com.android.packageinstaller");
        assertNull(awaitStart(500));
    }

    @Test
    public void relockScreenOnLocksOnlyAfterScreenOffFlag() throws Exception {
        // With "relock_screen_on" on, CHAT is locked only while its screen-off flag is true.
        prefs().edit().putBoolean("relock_screen_on", true).commit();
        PreferenceUtils.setUnlockPackageScreenOff(app(), CHAT, false);
        start();
        foreground(CHAT);
        assertNull(awaitStart(500));
        // No new foreground event follows this, yet the lock still opens, so the service checks
        // the app in front again on later ticks and not only when an event arrives.
        PreferenceUtils.setUnlockPackageScreenOff(app(), CHAT, true);
        assertLock(PatternWithFingerprintActivity.class, CHAT, awaitStart(2000));
    }

    @Test
    public void destroyedServiceStopsLocking() throws Exception {
        start();
        service.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        service = null;
        foreground(CHAT);
        assertNull(awaitStart(500));
    }
}

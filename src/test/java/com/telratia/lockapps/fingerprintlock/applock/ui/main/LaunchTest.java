/*
 * Checks the launch chain. SplashActivity counts down on the main looper and then starts
 * StartLaunchActivity, or starts it at once when the skip flag is set. StartLaunchActivity starts
 * LockService and picks the next screen from the saved preferences. With no "LockSetup" it asks
 * for a new PIN. With "LockSetup" but no permissions it opens the permission guide. Otherwise it
 * opens the lock screen of the saved LockType for the app's own package. idle moves the looper
 * clock forward, so the countdown runs without real waiting.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.grantPermissions;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.idle;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.nextStartedActivity;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telratia.lockapps.fingerprintlock.applock.service.LockService;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.CreatePinActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.guide.EnablePermissionActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher start, the countdown and the routing that follows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashCountsDownThenStartsRouting() {
        Robolectric.setupActivity(SplashActivity.class);
        idle(4000);
        // Nothing has started after 4 seconds but something has by 6, so the countdown ends
        // between the two.
        assertNull(nextStartedActivity());
        idle(2000);
        assertEquals(StartLaunchActivity.class, nextStartedActivity());
    }

    @Test
    public void splashRotatedMidCountdownStartsRoutingOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(2000);
        // The activity is recreated two seconds in and the clock then runs 6 more seconds; routing
        // must start exactly once, so the countdown of the destroyed instance does not fire as
        // well.
        splash.recreate();
        idle(6000);
        assertEquals(StartLaunchActivity.class, nextStartedActivity());
        assertNull(nextStartedActivity());
    }

    @Test
    public void splashGoesStraightOnWithSkipFlag() {
        PreferenceUtils.setSkipSplash(app(), true);
        Robolectric.setupActivity(SplashActivity.class);
        // No idle is needed; the start happens while the activity is being set up.
        assertEquals(StartLaunchActivity.class, nextStartedActivity());
    }

    @Test
    public void firstRunStartsServiceAndAsksForPin() {
        // With no "LockSetup", the first run starts the service and asks for a PIN.
        Robolectric.setupActivity(StartLaunchActivity.class);
        assertEquals(LockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(CreatePinActivity.class, nextStartedActivity());
    }

    @Test
    public void setUpLockWithoutPermissionsOpensGuide() {
        prefs().edit().putBoolean("LockSetup", true).commit();
        Robolectric.setupActivity(StartLaunchActivity.class);
        assertEquals(EnablePermissionActivity.class, nextStartedActivity());
    }

    @Test
    public void setUpLockOpensLockScreenOfSavedTypeForTheAppItself() {
        grantPermissions();
        // LockType 0 gives the PIN lock screen and 1 the pattern one, in both cases with the app's
        // own package as "pkgname".
        prefs().edit().putBoolean("LockSetup", true).putInt("LockType", 0).commit();
        Robolectric.setupActivity(StartLaunchActivity.class);
        Intent pin = shadowOf(app()).getNextStartedActivity();
        assertEquals(PinWithFingerprintActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(app().getPackageName(), pin.getStringExtra("pkgname"));

        prefs().edit().putInt("LockType", 1).commit();
        Robolectric.setupActivity(StartLaunchActivity.class);
        assertEquals(PatternWithFingerprintActivity.class, nextStartedActivity());
    }
}

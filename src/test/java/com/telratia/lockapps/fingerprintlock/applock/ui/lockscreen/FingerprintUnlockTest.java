/*
 * Emulates a device with fingerprint hardware, one enrolled finger, a secure keyguard and the
 * fingerprint permission. It then opens each lock screen for a locked package and drives the
 * shadow FingerprintManager's results into the screen. A fake key store provider is installed
 * before each test and removed under the name "AndroidKeyStore" afterwards, so it does not carry
 * into later tests in the same JVM. Both the pattern screen and the PIN screen run through the
 * same checks in a loop.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.telratia.lockapps.fingerprintlock.applock.FakeAndroidKeyStore;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Security;
import java.util.Arrays;
import java.util.List;

/** Unlocking with an enrolled fingerprint on the pattern and the PIN lock screen. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintUnlockTest {

    private static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(PatternWithFingerprintActivity.class, PinWithFingerprintActivity.class);

    private ShadowFingerprintManager fingerprints;

    @Before
    public void enrolFingerprint() {
        Security.addProvider(new FakeAndroidKeyStore());
        // The shadow of the system FingerprintManager; authenticationFails and
        // authenticationSucceeds later call whatever callback the screen registered through it.
        fingerprints = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // Stores a PIN under "pin" and, under "pass", the same value PatternLockTest saves for its
        // pattern, so each screen has a stored credential.
        prefs().edit().putString("pin", "1234").putString("pass", "6ef41d9fb1a2cdfdea8163fda2080aed003245b3").commit();
    }

    @After
    public void removeKeyStore() {
        Security.removeProvider("AndroidKeyStore");
    }

    private static Activity lock(Class<? extends Activity> screen) {
        // The flags and the "pkgname" extra match how the other tests open a lock screen for a
        // locked app.
        Intent intent = new Intent(app(), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("pkgname", "com.example.chat");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void recognisedFingerUnlocksUnknownOneDoesNot() {
        for (Class<? extends Activity> screen : SCREENS) {
            // Resets the shared unlocked flag so the second screen does not inherit the first
            // screen's success.
            PreferenceUtils.setUnlocked(app(), false);
            Activity activity = lock(screen);
            View icon = activity.findViewById(R.id.img_fingerprint);
            assertEquals(screen.getSimpleName(), View.VISIBLE, icon.getVisibility());
            // Tapping the icon shows the fingerprint guide; the results below are delivered only
            // after this.
            icon.performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_fingerprint).getVisibility());

            fingerprints.authenticationFails();
            // A failed match must neither finish the screen nor mark the app unlocked; only the
            // success that follows does both.
            assertFalse(activity.isFinishing() || PreferenceUtils.isUnlocked(app()));
            fingerprints.authenticationSucceeds();
            assertTrue(screen.getSimpleName(), activity.isFinishing() && PreferenceUtils.isUnlocked(app()));
        }
    }

    @Test
    public void fingerprintSettingOffHidesIcon() {
        // The setting alone hides the icon even though hardware, enrolment and permission are all
        // present; the check accepts INVISIBLE or GONE.
        prefs().edit().putBoolean("use_fingerprint", false).commit();
        for (Class<? extends Activity> screen : SCREENS) {
            assertNotEquals(screen.getSimpleName(), View.VISIBLE, lock(screen).findViewById(R.id.img_fingerprint).getVisibility());
        }
    }
}

/*
 * Robolectric tests for what MainActivity opens on resume: remote config values read from the
 * properties file named by the firebase.remoteconfig.file system property, and the screen-off
 * unlock flag stored through PreferenceUtils. resumeWith writes the config, starts the activity,
 * lets the fetch finish and resumes once more. pressDialogButton then checks the latest dialog's
 * title and returns the address its button opens. The @After hook removes the property so later
 * tests read no file.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.idle;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.nextStartedActivity;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

/** What the remote config and the screen-off flag open when the main screen resumes. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigDialogsTest {
    /**
     * Prefix of every expected store address; the package to open is appended.
     */
    private static final String DETAILS = "https://play.google.com/store/apps/details?id=";

    @After
    public void clearConfigSource() {
        System.clearProperty("firebase.remoteconfig.file");
    }

    @Test
    public void versionUpShowsUpdateDialogWhoseButtonOpensStore() throws IOException {
        // version_code 30 counts as newer here, while 25 in a later test does not.
        resumeWith("version_up=1\nversion_code=30");
        assertEquals(DETAILS + app().getPackageName(), pressDialogButton(R.string.update_title));
    }

    @Test
    public void backupDialogComesFirstAndOpensTheNamedAppOrThisOne() throws IOException {
        // With both backup and version_up set, the backup dialog is shown and its button opens the
        // package named in backup_url.
        resumeWith("backup=1\nbackup_url=com.example.backup\nversion_up=1\nversion_code=30");
        assertEquals(DETAILS + "com.example.backup", pressDialogButton(R.string.backup_title));
        // Without backup_url the backup dialog links to this app's own page.
        resumeWith("backup=1");
        assertEquals(DETAILS + app().getPackageName(), pressDialogButton(R.string.backup_title));
    }

    @Test
    public void noDialogWithoutBackupOrANewerVersionUp() throws IOException {
        // version_code alone shows nothing, and version_up with 25 is not new enough.
        for (String config : new String[] {"version_code=30", "version_up=1\nversion_code=25"}) {
            resumeWith(config);
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void screenOffFlagOpensLockScreenOfSavedTypeOnce() {
        String pkg = app().getPackageName();
        // Flag off first, so the first setup starts nothing.
        PreferenceUtils.setUnlockPackageScreenOff(app(), pkg, false);
        // LockType 0 selects the PIN lock screen.
        prefs().edit().putInt("LockType", 0).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextStartedActivity());
        PreferenceUtils.setUnlockPackageScreenOff(app(), pkg, true);
        // The flag is checked on resume, so a pause and resume picks it up.
        main.pause().resume();
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(PinWithFingerprintActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(pkg, lock.getStringExtra("pkgname"));
        // The first launch cleared the flag, so another resume starts nothing.
        main.pause().resume();
        assertNull(nextStartedActivity());
        // LockType 1 sends the same path to the pattern lock screen.
        prefs().edit().putInt("LockType", 1).commit();
        PreferenceUtils.setUnlockPackageScreenOff(app(), pkg, true);
        main.pause().resume();
        assertEquals(PatternWithFingerprintActivity.class, nextStartedActivity());
    }

    /** Opens the main screen with the remote config lines, then resumes it again once the fetch is in. */
    private static void resumeWith(String config) throws IOException {
        Path file = Files.createTempFile("remote-config", ".properties");
        file.toFile().deleteOnExit();
        Files.writeString(file, config);
        System.setProperty("firebase.remoteconfig.file", file.toString());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles so the fetch started on create completes; the second resume then sees the fetched
        // values.
        idle(1000);
        main.pause().resume();
        idle(1000);
        // Clears launches from both resumes, so pressDialogButton reads only the one its button
        // makes.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Checks the latest dialog shows the title, presses its button and returns the link it opened. */
    private static String pressDialogButton(int title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, app().getString(title), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view carries the title text, confirming the expected dialog is the latest.
        assertEquals(1, found.size());
        dialog.findViewById(R.id.btnPositive).performClick();
        Intent link = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        return link.getDataString();
    }
}

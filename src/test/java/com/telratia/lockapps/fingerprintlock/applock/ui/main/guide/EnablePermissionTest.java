/*
 * Robolectric tests for the permission guide. EnablePermissionActivity shows a button for each
 * missing permission: usage access on button1 and drawing over apps on button2. Each click starts
 * the matching settings screen for a result and then the accessibility guide on top. When a result
 * comes back the activity checks the permissions again and, once both are granted, starts
 * MainActivity and finishes. The two guide screens close on a tap.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main.guide;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;

/** The permission guide and the two overlay guides. */
@RunWith(RobolectricTestRunner.class)
public class EnablePermissionTest {

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Clicks a button and returns the settings screen it opened for a result, checking the guide came after. */
    private static IntentForResult open(Activity a, int id, int requestCode) {
        // The click starts the settings screen for a result and then the guide, so the guide is
        // the newest intent in both queues.
        a.findViewById(id).performClick();
        assertEquals(AccessibilityGuideActivity.class, nextStartedActivity());
        shadowOf(a).getNextStartedActivityForResult(); // newest first: the guide, code -1
        // The settings screen, carrying the request code that the result handler matches.
        IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, settings.requestCode);
        // Empties the app queue of the settings intent still in it, so later checks see only later
        // launches.
        shadowOf(app()).clearNextStartedActivities();
        return settings;
    }

    /** Robolectric allows every app op by default; a fresh device does not allow this one. */
    private static void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT reads as not granted and MODE_ALLOWED as granted, which is how the tests
        // switch usage access off and on.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid,
                app().getPackageName(), mode);
    }

    @Test
    public void guideSendsToBothSettingsThenOnToMain() {
        usageAccess(AppOpsManager.MODE_DEFAULT);
        // Keeps the storage request that each click may make out of the started activities.
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        ActivityController<EnablePermissionActivity> c = Robolectric.buildActivity(EnablePermissionActivity.class,
                new Intent(app(), EnablePermissionActivity.class)).setup();
        EnablePermissionActivity a = c.get();
        shadowOf(app()).clearNextStartedActivities();
        assertEquals(View.VISIBLE, visibility(a, R.id.button1));
        assertEquals(View.VISIBLE, visibility(a, R.id.button2));
        assertEquals(View.GONE, visibility(a, R.id.button4));

        IntentForResult usage = open(a, R.id.button1, 1);
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", usage.intent.getAction());
        IntentForResult overlay = open(a, R.id.button2, 2);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.getAction());
        // The overlay screen is opened for this app's own package.
        assertEquals("package:" + app().getPackageName(), overlay.intent.getDataString());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // With usage access granted but overlay still missing, the result starts nothing and the
        // activity stays open.
        shadowOf(a).receiveResult(usage.intent, Activity.RESULT_OK, null);
        assertNull(nextStartedActivity());
        assertFalse(a.isFinishing());
        // The buttons are refreshed on resume, which hides the usage button now that access is
        // granted.
        c.pause().resume();
        assertEquals(View.GONE, visibility(a, R.id.button1));
        assertEquals(View.VISIBLE, visibility(a, R.id.button2));

        ShadowSettings.setCanDrawOverlays(true);
        // A cancelled result still leads to MainActivity, since the check reads the permissions,
        // not the result code.
        shadowOf(a).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class, nextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void usageAccessButtonWithoutThatSettingsScreenStillShowsGuide() {
        usageAccess(AppOpsManager.MODE_DEFAULT);
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        EnablePermissionActivity a = Robolectric.setupActivity(EnablePermissionActivity.class);
        shadowOf(app()).clearNextStartedActivities();
        // Starting an activity that nothing resolves now fails, so the usage settings screen
        // cannot open.
        shadowOf(app()).checkActivities(true);
        a.findViewById(R.id.button1).performClick();
        // The guide still starts and nothing else is queued, so the failed settings launch does
        // not stop the click.
        assertEquals(AccessibilityGuideActivity.class, nextStartedActivity());
        assertNull(nextStartedActivity());
    }

    @Test
    public void guidesShowAndCloseOnTap() {
        Activity a = Robolectric.setupActivity(AccessibilityGuideActivity.class);
        // The accessibility guide shows its switch already on.
        assertTrue(((Switch) a.findViewById(R.id.text)).isChecked());
        a.findViewById(R.id.guide_layout).performClick();
        assertTrue(a.isFinishing());

        a = Robolectric.setupActivity(RunBackgroundGuideActivity.class);
        // The background guide has no such switch, yet closes on a tap the same way.
        assertNull(a.findViewById(R.id.text));
        a.findViewById(R.id.guide_layout).performClick();
        assertTrue(a.isFinishing());
    }
}

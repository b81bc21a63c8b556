/*
 * Static helpers for the app lock. They send the user to the home screen, find the package most
 * recently moved to the foreground from usage events, and check whether fingerprint unlock can be
 * offered and which navigation mode the device uses. They also build the credit, rate, update and
 * backup dialogs. The rating dialogs share state through PreferenceUtils: the rating bar stores a
 * whole-number rating, and the rate button reads it back to choose between the store page and the
 * feedback mail. Every activity launch goes through safeStartActivity, and the argument's static
 * type picks the Activity or Context overload.
 */
package com.telratia.lockapps.fingerprintlock.applock.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

public class MainUtils {

    /**
     * Values compared against the framework integer read by getNavigationBarInteractionMode; 0 is
     * also what that method returns when the resource cannot be found.
     */
    public static final int NAVIGATION_BAR_INTERACTION_MODE_THREE_BUTTON = 0;
    public static final int NAVIGATION_BAR_INTERACTION_MODE_TWO_BUTTON = 1;
    public static final int NAVIGATION_BAR_INTERACTION_MODE_GESTURE = 2;

    /**
     * Launches the launcher's home intent with FLAG_ACTIVITY_NEW_TASK, then finishes the given
     * activity. A SecurityException from either step is only logged.
     */
    public static void exitHome(Activity activity) {
        try {
            final Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safeStartActivity(activity, startMain);
            activity.finish();
            // Called after finish() so the fade pair is the transition used for this activity's
            // exit.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (SecurityException e) {
            Log.e("MainUtils", "exitHome: " + e);
        }
    }

    /**
     * Opens a chooser for a mailto intent whose subject is the app name in square brackets, e.g.
     * "[Name]".
     */
    public static void feedback(Context context, String chooser) {
        String subject = "[" + context.getString(R.string.app_name) + "]";
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            // An ActivityNotFoundException from the launch is swallowed, so the call quietly does
            // nothing when it fails.
            safeStartActivity(context, Intent.createChooser(intent, chooser));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Returns the package of the last MOVE_TO_FOREGROUND event found, or "" when there is none.
     * PermissionUtils.isAccessGranted reports whether the usage-stats app op behind this query is
     * allowed.
     */
    public static String getCurrentActivity(Context context) {
        long time = System.currentTimeMillis();
        UsageEvents.Event event = new UsageEvents.Event();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The window runs from 30 000 ms before now to 10 000 ms after, so only recent switches
        // count.
        UsageEvents appList = usm.queryEvents(time - (1000 * 30), System.currentTimeMillis() + (1000 * 10));

        String result = "";
        // Each foreground event overwrites result, so the latest one wins: events for A and then B
        // yield B. Other event types are skipped.
        while (appList.hasNextEvent()) {
            appList.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                result = event.getPackageName();
            }
        }
        if(!TextUtils.isEmpty(result)) {
            return result;
        }

        return "";
    }

    /**
     * Reads the platform's config_navBarInteractionMode integer by name, since it is not exposed
     * as a public constant.
     */
    public static int getNavigationBarInteractionMode(@NonNull Context mContext) {
        Resources resources = mContext.getResources();
        int modeId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        // getIdentifier returns 0 when the resource does not exist, so an id of 0 falls back to
        // three-button mode (0).
        return modeId > 0 ? resources.getInteger(modeId) : NAVIGATION_BAR_INTERACTION_MODE_THREE_BUTTON;
    }

    /**
     * True only when the platform value equals 2, the gesture constant.
     */
    public boolean isNavigationBarInteractionModeGesture(@NonNull Context mContext) {
        return getNavigationBarInteractionMode(mContext) == NAVIGATION_BAR_INTERACTION_MODE_GESTURE;
    }

    /**
     * Loads the saved locked-package list and tests membership; a null list, meaning nothing has
     * been saved yet, gives false.
     */
    public boolean checkLockedItem(Context context, String pkg) {
        ArrayList<String> list = PreferenceUtils.getLocked(context.getApplicationContext());
        return list != null && list.contains(pkg);
    }

    /**
     * True only when every check passes. Because && short-circuits, the permission check runs
     * before hasEnrolledFingerprints, and any later check is skipped once one fails.
     */
    public static boolean isShowFingerprint(Context mContext) {
        try {
            // Switches to the application context before looking up the keyguard and fingerprint
            // services.
            mContext = mContext.getApplicationContext();
            KeyguardManager keyguardManager;
            FingerprintManager fingerprintManager;
            keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) ==
                            PackageManager.PERMISSION_GRANTED && fingerprintManager.hasEnrolledFingerprints() &&
                    keyguardManager.isKeyguardSecure()) {
                return true;
            }
            // A SecurityException or IllegalArgumentException from these calls also ends in false,
            // through the return after the catch.
            return false;
        } catch (SecurityException | IllegalArgumentException ignores) {

        }
        return false;
    }

    /**
     * Compares pkg with this app's own package name; a null pkg gives false.
     */
    public static boolean isCurrentApp(Context context, String pkg) {
        return context.getApplicationContext().getPackageName().equals(pkg);
    }

    /**
     * False only on API level 29 (Q); every other SDK level gives true.
     */
    public static boolean shouldShowAds() {
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.Q;
    }

    /**
     * Cancelable dialog whose only button dismisses it.
     */
    public static void showCreditDialog(final Context context) {
        Dialog dialog = new Dialog(context, R.style.NoFloating_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_credit);
        dialog.setCancelable(true);
        dialog.show();
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);
        btnPositive.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * The rating bar and the rate button communicate only through the stored rating, not through
     * the bar's current value at click time.
     */
    public static void showRateDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.NoFloating_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        RatingBar ratingBar = dialog.findViewById(R.id.dialog_ratingbar);
        TextView btnNegative = dialog.findViewById(R.id.btnNegative);
        btnNegative.setText(R.string.later);
        // The float rating is truncated to an int, so 4.5 stars is stored as 4.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> PreferenceUtils.setRating(activity, (int) bar.getRating()));

        dialog.findViewById(R.id.rate).setOnClickListener(v -> {
            // Only a stored rating of exactly 5 opens the store page; anything else opens
            // feedback. getRating defaults to 1, so tapping rate without touching the bar leads to
            // feedback.
            if (PreferenceUtils.getRating(activity) == 5) {
                safeStartActivity(activity, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.telratia.lockapps.fingerprintlock.applock")));
                dialog.dismiss();
            } else {
                feedback(activity, activity.getString(R.string.improve_feedback));
                dialog.dismiss();
            }
        });
        btnNegative.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Same rating flow as showRateDialog, on the floating style, plus an exit button that
     * dismisses and then calls exitHome.
     */
    public static void showExitRateDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Floating_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_rate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        RatingBar ratingBar = dialog.findViewById(R.id.dialog_ratingbar);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> PreferenceUtils.setRating(activity, (int) bar.getRating()));

        dialog.findViewById(R.id.rate).setOnClickListener(v -> {
            if (PreferenceUtils.getRating(activity) == 5) {
                safeStartActivity(activity, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.telratia.lockapps.fingerprintlock.applock")));
                dialog.dismiss();
            } else {
                feedback(activity, activity.getString(R.string.improve_feedback));
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.exit).setOnClickListener(v -> {
            dialog.dismiss();
            exitHome(activity);
        });
    }

    /**
     * Uses the same layout as showRateDialog, but with the negative button relabelled. Either
     * button marks the app as rated, so callers checking isRated can stop asking.
     */
    public static void showRemindRateDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.NoFloating_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        RatingBar ratingBar = dialog.findViewById(R.id.dialog_ratingbar);
        TextView btnNegative = dialog.findViewById(R.id.btnNegative);
        btnNegative.setText(R.string.do_not_ask_again);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> PreferenceUtils.setRating(activity, (int) bar.getRating()));

        dialog.findViewById(R.id.rate).setOnClickListener(v -> {
            if (PreferenceUtils.getRating(activity) == 5) {
                safeStartActivity(activity, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.telratia.lockapps.fingerprintlock.applock")));
                dialog.dismiss();
            } else {
                feedback(activity, activity.getString(R.string.improve_feedback));
                dialog.dismiss();
            }
            // Runs after either branch, so rating below 5 still counts as rated.
            PreferenceUtils.setRated(activity, true);
        });

        btnNegative.setOnClickListener(v -> {
            dialog.dismiss();
            PreferenceUtils.setRated(activity, true);
        });
    }

    /**
     * Cannot be cancelled by back or outside touch; its only way out is the button, which
     * dismisses it and then opens url with ACTION_VIEW.
     */
    public static void showUpdateAppDialog(final Context context, final String url) {
        final Dialog dialog = new Dialog(context, R.style.NoFloating_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_version_up);
        dialog.setCancelable(false);
        dialog.show();
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);
        btnPositive.setOnClickListener(view -> {
            dialog.dismiss();
            safeStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
    }

    /**
     * Same flow as showUpdateAppDialog, but with the backup layout.
     */
    public static void showBackupAppDialog(final Context context, final String url) {
        final Dialog dialog = new Dialog(context, R.style.NoFloating_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_backup);
        dialog.setCancelable(false);
        dialog.show();
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);
        btnPositive.setOnClickListener(view -> {
            dialog.dismiss();
            safeStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
    }

    public static void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs a fixed trace line through Logger, then ignores a null intent; any exception from
     * startActivity reaches the caller.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        activity.startActivity(intent);
    }

    /**
     * Context overload, chosen for callers such as feedback whose argument is typed as Context.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        context.startActivity(intent);
    }
}

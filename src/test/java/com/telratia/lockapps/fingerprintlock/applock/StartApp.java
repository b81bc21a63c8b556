/*
 * Walks the app's start-up chain as a user would see it. It begins with the launcher intent,
 * builds each activity in Robolectric, and advances the main looper. It then prints the activity's
 * simple name and every visible non-empty text, depth first. Next it follows the first activity of
 * this package that was started meanwhile. It stops when no such activity was started or after ten
 * screens.
 */
package com.telratia.lockapps.fingerprintlock.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app as the launcher does and prints each screen that comes up with its
 * visible texts. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of ten ends the run if screens keep starting one another.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            // asSubclass fails with ClassCastException if the launched component is not an
            // Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, resume and becoming visible.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Running six seconds of posted work lets delayed starts fire before the
            // started-activity queue is read.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            StringBuilder texts = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + screen.getSimpleName() + texts);
            intent = nextScreen(app);
        }
    }

    /** The next activity of this app that was started, or null when none was. */
    private static Intent nextScreen(Application app) {
        Intent next;
        // Each call consumes one queued start, so starts aimed at other packages, such as system
        // settings, are dropped here. Starts queued after the returned one wait for the next call.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                return next;
            }
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees add
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text goes on its own indented line, for example "== SomeScreen\n   Welcome".
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

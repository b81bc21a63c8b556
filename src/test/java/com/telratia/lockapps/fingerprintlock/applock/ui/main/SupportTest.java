/*
 * Robolectric test for SupportActivity: tapping the third question's title shows and then hides
 * its answer, and tapping the other-question title starts a chooser wrapping a mailto send intent.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telratia.lockapps.fingerprintlock.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The support screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void questionTogglesAnswerAndOtherQuestionOpensMail() {
        Activity a = Robolectric.buildActivity(SupportActivity.class, new Intent(app(), SupportActivity.class)).setup().get();
        View answer = a.findViewById(R.id.answer3);
        a.findViewById(R.id.question3_title).performClick();
        // The answer toggles between VISIBLE and GONE, so a hidden answer takes no space.
        assertEquals(View.VISIBLE, answer.getVisibility());
        a.findViewById(R.id.question3_title).performClick();
        assertEquals(View.GONE, answer.getVisibility());

        // This title opens mail instead of revealing an answer.
        a.findViewById(R.id.question_title).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}

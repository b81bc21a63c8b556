/*
 * Runs a help screen with six expandable questions, each with an answer text and an arrow icon,
 * plus one extra title that opens feedback. A tap on a question title records that question's
 * index (1 to 6) through PreferenceUtils.setRotatedImage and flips that index's flag through
 * setRotationMode. updateLayout then reads both back, turns the arrow and shows or hides the
 * answer. onCreate clears the index and all six flags before wiring the listeners, so every
 * question starts closed. The back key and the toolbar up arrow both open MainActivity with a
 * fade.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.utils.MainUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import java.util.Objects;

public class SupportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The answerN, nextN and questionN fields are matched by number: questionN is tapped, nextN
     * turns and answerN is shown or hidden, all for the same index N.
     */
    private TextView answer1;
    private TextView answer2;
    private TextView answer3;
    private TextView answer4;
    private TextView answer5;
    private TextView answer6;
    private ImageView next1;
    private ImageView next2;
    private ImageView next3;
    private ImageView next4;
    private ImageView next5;
    private ImageView next6;


    /**
     * Tapping this title opens feedback instead of expanding an answer.
     */
    private TextView other;

    private TextView question1;
    private TextView question2;
    private TextView question3;
    private TextView question4;
    private TextView question5;
    private TextView question6;


    /**
     * Turns the arrow back by 90 degrees over 500 ms, relative to its current rotation. Each tap
     * flips the flag, so on one arrow calls alternate with setRotateImage: the first tap adds +90
     * and the next adds -90.
     */
    private void revertRotateImage(ImageView imageView) {
        imageView.animate().rotationBy(-90.0f).setDuration(500).start();
    }

    private void setRotateImage(ImageView imageView) {
        imageView.animate().rotationBy(90.0f).setDuration(500).start();
    }

    /**
     * Only the question whose index was last recorded is touched, so answers opened earlier stay
     * open when another one opens. Index 0, set in onCreate, or any value outside 1 to 6 matches
     * no branch and changes nothing. Example: tapping question 3 twice sets flag 3 to true, so
     * arrow 3 turns +90 and answer3 becomes VISIBLE. The second tap sets it to false, so the arrow
     * turns -90 and answer3 becomes GONE.
     */
    private void updateLayout() {
        if (PreferenceUtils.getRotatedImage(this) == 1) {
            if (PreferenceUtils.isRotationMode(this, 1)) {
                setRotateImage(this.next1);
                this.answer1.setVisibility(View.VISIBLE);
            } else {
                revertRotateImage(this.next1);
                this.answer1.setVisibility(View.GONE);
            }
        } else if (PreferenceUtils.getRotatedImage(this) == 2) {
            if (PreferenceUtils.isRotationMode(this, 2)) {
                setRotateImage(this.next2);
                this.answer2.setVisibility(View.VISIBLE);
            } else {
                revertRotateImage(this.next2);
                this.answer2.setVisibility(View.GONE);
            }
        } else if (PreferenceUtils.getRotatedImage(this) == 3) {
            if (PreferenceUtils.isRotationMode(this, 3)) {
                setRotateImage(this.next3);
                this.answer3.setVisibility(View.VISIBLE);
            } else {
                revertRotateImage(this.next3);
                this.answer3.setVisibility(View.GONE);
            }
        } else if (PreferenceUtils.getRotatedImage(this) == 4) {
            if (PreferenceUtils.isRotationMode(this, 4)) {
                setRotateImage(this.next4);
                this.answer4.setVisibility(View.VISIBLE);
            } else {
                revertRotateImage(this.next4);
                this.answer4.setVisibility(View.GONE);
            }
        } else if (PreferenceUtils.getRotatedImage(this) == 5) {
            if (PreferenceUtils.isRotationMode(this, 5)) {
                setRotateImage(this.next5);
                this.answer5.setVisibility(View.VISIBLE);
            } else {
                revertRotateImage(this.next5);
                this.answer5.setVisibility(View.GONE);
            }
        } else if (PreferenceUtils.getRotatedImage(this) == 6) {
            if (PreferenceUtils.isRotationMode(this, 6)) {
                setRotateImage(this.next6);
                this.answer6.setVisibility(View.VISIBLE);
                // Skips the closing steps below, as the else branches do for the other indexes.
                return;
            }
            revertRotateImage(this.next6);
            this.answer6.setVisibility(View.GONE);
        }
    }

    /**
     * Plays R.anim.fade_out on the view and marks it GONE in the same call. showView is the
     * fade-in counterpart.
     */
    public void hideView(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        view.setVisibility(View.GONE);
    }

    /**
     * Opens MainActivity and finishes this screen with a fade, the same steps the up arrow takes
     * in onOptionsItemSelected.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // In each question case the order matters: the index is written first because updateLayout
        // reads it to pick which views to change. The flag is then flipped from its stored value,
        // so repeated taps toggle the question.
        switch (view.getId()) {
            case R.id.question_title:
                // Passes this screen and the ask_a_question string to MainUtils.feedback.
                MainUtils.feedback(this, getString(R.string.ask_a_question));
                return;
            case R.id.question1_title:
                PreferenceUtils.setRotatedImage(this, 1);
                PreferenceUtils.setRotationMode(this, !PreferenceUtils.isRotationMode(this, 1), 1);
                updateLayout();
                return;
            case R.id.question2_title:
                PreferenceUtils.setRotatedImage(this, 2);
                PreferenceUtils.setRotationMode(this, !PreferenceUtils.isRotationMode(this, 2), 2);
                updateLayout();
                return;
            case R.id.question3_title:
                PreferenceUtils.setRotatedImage(this, 3);
                PreferenceUtils.setRotationMode(this, !PreferenceUtils.isRotationMode(this, 3), 3);
                updateLayout();
                return;
            case R.id.question4_title:
                PreferenceUtils.setRotatedImage(this, 4);
                PreferenceUtils.setRotationMode(this, !PreferenceUtils.isRotationMode(this, 4), 4);
                updateLayout();
                return;
            case R.id.question5_title:
                PreferenceUtils.setRotatedImage(this, 5);
                PreferenceUtils.setRotationMode(this, !PreferenceUtils.isRotationMode(this, 5), 5);
                updateLayout();
                return;
            case R.id.question6_title:
                PreferenceUtils.setRotatedImage(this, 6);
                PreferenceUtils.setRotationMode(this, !PreferenceUtils.isRotationMode(this, 6), 6);
                updateLayout();
                return;
            // Clicks from any other view are ignored.
            default:
        }
    }

    /**
     * The preference state is reset before any click can arrive, clearing whatever earlier calls
     * stored. Index 0 makes updateLayout a no-op, and every flag starts false, so the first tap on
     * any question opens it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        // Throws NullPointerException if no action bar was produced from the toolbar, before the
        // up arrow is set.
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        PreferenceUtils.setRotatedImage(this, 0);
        // Goes over indexes 1 to 6, the same numbers the question cases in onClick use.
        for (int index = 1; index <= 6; index++) {
            PreferenceUtils.setRotationMode(this, false, index);
        }
        this.question1 = findViewById(R.id.question1_title);
        this.question2 = findViewById(R.id.question2_title);
        this.question3 = findViewById(R.id.question3_title);
        this.question4 = findViewById(R.id.question4_title);
        this.question5 = findViewById(R.id.question5_title);
        this.question6 = findViewById(R.id.question6_title);
        this.other = findViewById(R.id.question_title);
        this.answer1 = findViewById(R.id.answer1);
        this.answer2 = findViewById(R.id.answer2);
        this.answer3 = findViewById(R.id.answer3);
        this.answer4 = findViewById(R.id.answer4);
        this.answer5 = findViewById(R.id.answer5);
        this.answer6 = findViewById(R.id.answer6);
        this.next1 = findViewById(R.id.img_next1);
        this.next2 = findViewById(R.id.img_next2);
        this.next3 = findViewById(R.id.img_next3);
        this.next4 = findViewById(R.id.img_next4);
        this.next5 = findViewById(R.id.img_next5);
        this.next6 = findViewById(R.id.img_next6);

        // Only the title views get this listener, so answers and arrows change only through a
        // title tap.
        this.question1.setOnClickListener(this);
        this.question2.setOnClickListener(this);
        this.question3.setOnClickListener(this);
        this.question4.setOnClickListener(this);
        this.question5.setOnClickListener(this);
        this.question6.setOnClickListener(this);
        this.other.setOnClickListener(this);
    }


    /**
     * Only the up arrow (android.R.id.home) is handled here, and returning true marks it consumed.
     * Any other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        return true;
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Plays R.anim.fade_in and makes the view VISIBLE.
     */
    public void showView(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        view.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows the grid of pattern themes under a banner ad and routes each tap. After the delay from
 * PreferenceUtils.getDelayTime, onCreate builds PatternThemeAdapter on a background thread and
 * attaches it on the main thread. The adapter is kept in a static field so that
 * ApplyPatternThemeActivity can refresh the highlight after it saves a theme. A tap opens the
 * apply screen with the position when a "pass" string is stored in AppLockPreferences, and
 * CreatePatternActivity otherwise. onResume also sends the user to CreatePatternActivity whenever
 * no pass is stored, and both back and home lead to MainActivity.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.theme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.CreatePatternActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;
import com.safedk.android.internal.special.SpecialsBridge;

public class PatternThemeActivity extends AppCompatActivity implements MaxAdViewAdListener {
    /**
     * Null until LoadThemeAsyncTask finishes, and replaced each time onCreate runs the task again.
     */
    public static PatternThemeAdapter adapter;
    private SharedPreferences pref;
    private GridView gridView;
    private SharedPreferences.Editor editor;

    private MaxAdView adView;
    /**
     * Must run after setContentView, because the container is looked up in the inflated layout;
     * the banner fills the width at the banner_height dimension.
     */
    public void createBannerAdPatternTheme() {

        adView = new MaxAdView(getString(R.string.max_banner_theme), this);
        adView.setListener(this);
        int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx
        );
        adView.setLayoutParams(layoutParams);
        ViewGroup container = findViewById(R.id.layoutBannerAdsPatternTheme);
        container.addView(adView);
        adView.loadAd();

    }

    /**
     * All banner callbacks are left empty, so load and display events do not change this screen.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onBackPressed() {
        // MainActivity is started explicitly, so back always lands there whatever is in the back
        // stack.
        this.startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pattern_theme);
        createBannerAdPatternTheme();
        Toolbar toolbar = this.findViewById(R.id.toolbar_pattern_theme);
        this.setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.pref = this.getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        this.editor = this.pref.edit();
        this.gridView = this.findViewById(R.id.gv_pattern_theme);

        // The grid stays empty until this delay has passed and the background task has completed.
        new Handler().postDelayed(() -> new LoadThemeAsyncTask().execute(), PreferenceUtils.getDelayTime(this));
        this.gridView.setOnItemClickListener((adapterView, view, pos, rowId) -> {
            // Without a stored "pass" string a theme cannot be applied, so the tap sends the user
            // to create a pattern first.
            if (pref.getString("pass", null) != null) {
                Intent intent = new Intent(this, ApplyPatternThemeActivity.class);
                intent.putExtra("pattern_type", pos);
                // The same position is also stored as theme_index, which ApplyPatternThemeActivity
                // sets back to -1 when it is destroyed.
                editor.putInt("theme_index", pos);
                editor.commit();
                this.startActivity(intent);
            } else {
                Intent intent = new Intent(this.getApplicationContext(), CreatePatternActivity.class);
                intent.putExtra("change_pass", true);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the banner created in onCreate before the activity is torn down.
        SpecialsBridge.maxAdViewDestroy(adView);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from CreatePatternActivity, so the screen
        // keeps reopening it while no pass is stored; add_pass_from_theme marks this path apart
        // from the tap path.
        if (pref.getString("pass", null) == null) {
            Intent intent = new Intent(this.getApplicationContext(), CreatePatternActivity.class);
            intent.putExtra("change_pass", true);
            intent.putExtra("add_pass_from_theme", true);
            PatternThemeActivity.this.startActivity(intent);
        }
    }

    /**
     * doInBackground builds the adapter off the main thread, and onPostExecute attaches it on the
     * main thread, which is required to touch the GridView.
     */
    class LoadThemeAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            adapter = new PatternThemeAdapter(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}

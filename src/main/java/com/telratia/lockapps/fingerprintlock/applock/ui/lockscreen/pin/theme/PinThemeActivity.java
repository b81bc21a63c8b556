/*
 * Shows a grid of PIN lock themes under a banner ad and routes a tap either to the theme preview
 * or, when no PIN is saved yet, to PIN creation. onCreate attaches the banner. After
 * PreferenceUtils.getDelayTime milliseconds it runs LoadThemeAsyncTask, which builds the adapter
 * in the background and binds it to the grid. The adapter lives in a static field so
 * ApplyPinThemeActivity can refresh it after a theme is applied. onResume and the item click both
 * check the "pin" key in AppLockPreferences, and back or the home arrow return to MainActivity.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.theme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.CreatePinActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

public class PinThemeActivity extends AppCompatActivity implements MaxAdViewAdListener {
    /**
     * Shared with ApplyPinThemeActivity. It is null until the load task runs and is replaced each
     * time the task runs.
     */
    public static PinThemeAdapter adapter;
    private GridView gridView;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private MaxAdView adView;


    /**
     * Uses the max_banner_theme unit with this activity as listener. The layout must contain
     * layoutBannerAdsPinTheme to hold the banner.
     */
    public void createBannerAdPinTheme() {
        adView = new MaxAdView( getString(R.string.max_banner_theme), this );
        adView.setListener(this);

        // The ad height comes from the banner_height dimension
        int heightPx = getResources().getDimensionPixelSize( R.dimen.banner_height );

        // Set the ad view's width to stretch across the screen
        adView.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, heightPx ) );

        ViewGroup bannerAdsContainer = findViewById( R.id.layoutBannerAdsPinTheme );
        bannerAdsContainer.addView( adView );

        // Load the ad
        adView.loadAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_theme);
        createBannerAdPinTheme();
        Toolbar toolbar = findViewById(R.id.toolbar_pin_theme);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pref = getSharedPreferences("AppLockPreferences", MODE_PRIVATE);
        editor = pref.edit();
        gridView = findViewById(R.id.gv_pin_theme);

        // The grid stays empty until this delayed task has built and bound the adapter.
        new Handler().postDelayed(() -> new LoadThemeAsyncTask().execute(), PreferenceUtils.getDelayTime(this));

        gridView.setOnItemClickListener((adapterView, view, pos, rowId) -> {
            // The grid position becomes pin_type, so each position must also be a valid index into
            // the wallpaper and keypad background arrays used by the preview.
            if (pref.getString("pin", null) != null) {
                Log.e("pin", "false");

                Intent intent = new Intent(PinThemeActivity.this, ApplyPinThemeActivity.class);
                intent.putExtra("pin_type", pos);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), CreatePinActivity.class);
                intent.putExtra("change_pass", true);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                Log.e("pin", "true");
            }
        });
    }

    @Override
    public void onAdLoaded(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onDestroy() {
        // adView is set in onCreate through createBannerAdPinTheme, so it exists here; destroy
        // releases the banner.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity instead of returning to the previous screen.
        startActivity(new Intent(PinThemeActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar home arrow is handled here; other items go to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        startActivity(new Intent(PinThemeActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so leaving CreatePinActivity without saving a PIN opens it again.
        // The add_pass_from_theme extra marks that the request came from this screen.
        if (pref.getString("pin", null) == null) {
            Intent intent = new Intent(getApplicationContext(), CreatePinActivity.class);
            intent.putExtra("change_pass", true);
            intent.putExtra("add_pass_from_theme", true);
            startActivity(intent);
        }
    }

    /**
     * Inner class, so each running task holds a reference to this activity until it finishes.
     */
    class LoadThemeAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Built with the application context off the main thread; the static field is written
            // before onPostExecute reads it.
            adapter = new PinThemeAdapter(getApplicationContext());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, where binding the adapter to the grid is done.
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}

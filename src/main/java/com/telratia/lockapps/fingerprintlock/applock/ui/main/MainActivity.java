/*
 * Runs the app's main screen: a toolbar with a navigation drawer, a two-tab pager of app lists, a
 * bottom banner ad and buttons that open the settings, theme and support screens. onCreate builds
 * all views and keeps the pager in a static field, so the static reloadFragment can refresh the
 * tab pages from any context. Drawer items open dialogs from MainUtils or start external
 * activities. Each onResume picks at most one action: a backup-app dialog, an update dialog, a
 * relock screen for this app itself, or a reminder to rate.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.PatternWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.theme.PatternThemeActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.PinWithFingerprintActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.theme.PinThemeActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.MainViewPagerAdapter;
import com.telratia.lockapps.fingerprintlock.applock.utils.FirebaseHelper;
import com.telratia.lockapps.fingerprintlock.applock.utils.MainUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MaxAdViewAdListener {

    /**
     * Filled with the two tab titles in onCreate; the pager adapter receives its own array of the
     * same strings, not this list.
     */
    private final ArrayList<String> mTitles = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    private static ViewPager viewPager;

    SharedPreferences lockPreferences;

    private MaxAdView adView;

    /**
     * Refreshes the tab fragments only when the preference flag asks for it, then clears the flag,
     * so several calls in a row cause one refresh until the flag is set again.
     */
    public static void reloadFragment(Context context) {
        if (PreferenceUtils.shouldReloadFragment(context)) {
            // Throws if the pager has no adapter, which cannot happen after onCreate has set one.
            Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
            PreferenceUtils.setReloadFragment(context, false);
        }
    }

    // Starts the activity unless the intent is null
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped quietly, but any exception from startActivity itself still
        // reaches the caller.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView, because the banner is added to a container looked up from the
     * inflated layout; this activity is the ad's listener, so the callbacks below receive its load
     * results.
     */
    public void createBannerAdMain() {
        // Banner ads

        adView = new MaxAdView(getString(R.string.max_banner_main), this);
        adView.setListener(this);

        int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
        // The banner fills the container's width, and its height comes from a dimension resource,
        // not from the ad.
        adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ViewGroup rootView = findViewById(R.id.layoutBannerAdsMain);
        rootView.addView(adView);

        adView.loadAd();

    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        Log.d("monk_ads_main", "onAdLoaded: ");
        // A successful load resets the count of failed attempts.
        retryAttempt = 0;

    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        Log.d("monk_ads", "onAdLoadFailed: " + error);
        // Each failed load adds one to the counter; nothing in this class reads it to retry.
        retryAttempt++;
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        Log.d("monk_ads_main", "onAdDisplayed: ");
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        Log.d("monk_ads_main", "onAdHidden: ");

    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
    }

    private int retryAttempt;

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    private MaxInterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // Back never finishes the activity here; leaving is left to the exit dialog.
        MainUtils.showExitRateDialog(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Banner max ads
        createBannerAdMain();
        // The same preference file name must be used by whatever code writes the "LockType" value
        // read in onResume.
        lockPreferences = getApplication().getSharedPreferences("AppLockPreferences", Context.MODE_PRIVATE);

        // Stays true while this activity is alive; onDestroy sets it back to false.
        PreferenceUtils.setSkipSplash(this, true);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // The drawer toggle below turns the home button into the drawer icon; syncState matches
        // the icon to the drawer's current open or closed state.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //Drawer
        DrawerLayout drawerLayout = findViewById(R.id.layout_drawer);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        //Title
        mTitles.add(getString(R.string.all_apps));
        mTitles.add(getString(R.string.locked_apps));

        //TabLayout
        CharSequence[] charSequences = {getString(R.string.all_apps), getString(R.string.locked_apps)};
        // The page count of 2 must match the length of the title array.
        MainViewPagerAdapter mainViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), charSequences, 2);
        TabLayout tabLayout = findViewById(R.id.mainTabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Assumes the TabLayout's first child holds one LinearLayout per tab and that each
                // tab's text is its second child; a different structure would make these casts
                // fail.
                ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
                LinearLayout viewGroupTab = (LinearLayout) viewGroup.getChildAt(tab.getPosition());
                TextView textView = (TextView) viewGroupTab.getChildAt(1);
                // Keeps the current typeface and only changes its style, so the selected tab shows
                // bold white text and the tab left behind goes back to normal with the tab text
                // color.
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setTextColor(getColor(R.color.white));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
                LinearLayout viewGroupTab = (LinearLayout) viewGroup.getChildAt(tab.getPosition());
                TextView textView = (TextView) viewGroupTab.getChildAt(1);
                textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                textView.setTextColor(getColor(R.color.color_text_tab));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager = findViewById(R.id.mainViewPager);
        viewPager.setAdapter(mainViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page switch gives a chance to apply a pending refresh, for example after
                // locking an app on one tab changes the other tab's list.
                reloadFragment(MainActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Firebase is set up here, before onResume reads the backup and version values from the
        // same helper.
        FirebaseHelper.getInstance().initFirebase(this);


        // Called after the pager has its adapter, so the tabs take their titles from that adapter.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.setting).setOnClickListener(view -> {
            safeStartActivity(this, new Intent(getApplicationContext(), SettingsActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        findViewById(R.id.pattern_theme).setOnClickListener(view -> {
            safeStartActivity(this, new Intent(getApplicationContext(), PatternThemeActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        findViewById(R.id.pin_theme).setOnClickListener(view -> {
            safeStartActivity(this, new Intent(getApplicationContext(), PinThemeActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        findViewById(R.id.support).setOnClickListener(view -> {
            safeStartActivity(this, new Intent(getApplicationContext(), SupportActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        NavigationView navigationView = findViewById(R.id.navigation_view);
        // The null check lets a layout without a navigation view still load.
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
    }

    @Override
    public void onDestroy() {
        PreferenceUtils.setSkipSplash(this, false);
        // Releases the banner created in onCreate.
        SpecialsBridge.maxAdViewDestroy(adView);
        super.onDestroy();
    }

    //Drawer
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.rate) {
            MainUtils.showRateDialog(this);
            return true;
        } else if (itemId == R.id.privacy_policy) {
            // Parsing the link and starting the viewer is wrapped so that a missing browser or a
            // refused start is only logged.
            try {
                String link = getString(R.string.privacy_policy_link);
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                safeStartActivity(this, privacyIntent);
            } catch (SecurityException | ActivityNotFoundException e) {
                Log.d("MainActivity", "onNavigationItemSelected start privacy_policy: " + e);
            }
            return true;
        } else if (itemId == R.id.credit) {
            MainUtils.showCreditDialog(this);
            return true;
        } else if (itemId == R.id.feedback) {
            MainUtils.feedback(this, getString(R.string.ask_a_question));
            return true;
        } else if (itemId == R.id.share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.telratia.lockapps.fingerprintlock.applock";
            String shareSub = getResources().getString(R.string.app_name);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            safeStartActivity(this, Intent.createChooser(sharingIntent, shareSub));
            return true;
        }
        // Any other drawer item is passed to the options-menu handling of the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String backupUrl = FirebaseHelper.getInstance().getBackupUrl();

        Log.d("main_screen", "onResume: getBackup " + FirebaseHelper.getInstance().getBackup());

        long backupFirebase = FirebaseHelper.getInstance().getBackup();
        String versionCurrent = "https://play.google.com/store/apps/details?id=com.telratia.lockapps.fingerprintlock.applock";

        String saveLink = "";

        // Only a backup flag of exactly 1 shows the backup dialog. If the backup value is, say, a
        // package id, the link is the store details page for that id; a null or "/" value falls
        // back to this app's own store page.
        if (backupFirebase == 1) {
            if (backupUrl != null && !"/".equals(backupUrl)) {
                saveLink = "https://play.google.com/store/apps/details?id=" + backupUrl;
            } else {
                saveLink = versionCurrent;
            }

            MainUtils.showBackupAppDialog(this, saveLink);
        } else if (FirebaseHelper.getInstance().getVersionUp() == 1 && 25L < FirebaseHelper.getInstance().getVersionCode()) {
            MainUtils.showUpdateAppDialog(this, versionCurrent);
        } else {
            Log.d("main_screen", "isUnlockedPackageScreenOff: " + PreferenceUtils.isUnlockedPackageScreenOff(this, getPackageName()));
            // When this app itself was marked as unlocked before the screen went off, the mark is
            // cleared first, so the lock screen opens once per such event.
            if (PreferenceUtils.isUnlockedPackageScreenOff(this, getPackageName())) {
                PreferenceUtils.setUnlockPackageScreenOff(this, getPackageName(), false);

                // A "LockType" of 1, which is also the default, opens the pattern screen; 0 opens
                // the PIN screen; any other value starts neither. CLEAR_TOP reuses an existing
                // instance on the task stack instead of stacking another.
                if (lockPreferences.getInt("LockType", 1) == 1) {
                    Intent lockIntent = new Intent(getApplicationContext(), PatternWithFingerprintActivity.class);
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    lockIntent.putExtra("pkgname", getPackageName());
                    safeStartActivity(this, lockIntent);
                } else if (lockPreferences.getInt("LockType", 1) == 0) {
                    Intent lockIntent = new Intent(getApplicationContext(), PinWithFingerprintActivity.class);
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    lockIntent.putExtra("pkgname", getPackageName());
                    safeStartActivity(this, lockIntent);
                }

            } else {
                boolean shouldShowRemindRate = false;

                // The reminder appears only if the user has not rated yet and the reminder
                // preference allows it, and only when none of the branches above ran.
                if (!PreferenceUtils.isRated(this) && PreferenceUtils.isShowRemindRate(this)) {
                    shouldShowRemindRate = true;
                }
                if (shouldShowRemindRate) {
                    MainUtils.showRemindRateDialog(this);
                }

            }
        }
    }
}

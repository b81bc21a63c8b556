/*
 * Robolectric tests that drive MainActivity end to end. openWithApps registers fake launchable
 * apps with the shadow package manager, and open starts the activity and empties the
 * started-intent queue. Assertions read each fragment page's list as the visible text of its rows.
 * The @Before hook makes background app loads run inline, so the lists are filled when open
 * returns; one test swaps that for a queue so it can choose the thread the loads run on. tap, tab,
 * search and rate act on views and then idle, and later checks read the stored lock list or the
 * next started intent.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.main;

import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.app;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.idle;
import static com.telratia.lockapps.fingerprintlock.applock.AppTestSupport.nextStartedActivity;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.theme.PatternThemeActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.theme.PinThemeActivity;
import com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.fragments.AllAppFragment;
import com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.fragments.LockedAppFragment;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The app lists, search, and the drawer, buttons and dialogs of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainScreenTest {
    /**
     * Expected store address for this app; both the five-star rating and the shared text must
     * carry exactly this string.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.telratia.lockapps.fingerprintlock.applock";
    /**
     * Set by open and read by every view helper, so helpers work only after open or openWithApps
     * has run.
     */
    private MainActivity activity;

    @Before
    public void runLoadsInline() {
        // Running each AsyncTask body on the calling thread means the app lists are already loaded
        // when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void tappingLocksInAllAppsAndUnlocksInLockedApps() {
        openWithApps(true);
        // Expected order: a suggested header, then the social, image, video and audio apps by
        // name, then an other header and the rest by name. Calc's productivity category leaves it
        // under other apps. Home never shows; it is the one package also registered for the home
        // category.
        assertEquals(asList("Suggested apps", "Chat", "Movies", "Music", "Photos", "Other apps", "Calc", "Notes"), rows(AllAppFragment.class));
        // Nothing is locked yet, so the locked page shows its empty layout instead of rows.
        assertEquals(View.VISIBLE, page(LockedAppFragment.class).findViewById(R.id.empty_layout).getVisibility());
        // Photos sits below a header, so locking com.example.photos shows the tapped position is
        // mapped past the header rows.
        tap(AllAppFragment.class, "Photos");
        assertEquals(asList("com.example.photos"), PreferenceUtils.getLocked(app()));
        tab(1);
        assertEquals(asList("Photos"), rows(LockedAppFragment.class));
        // Tapping a row on the locked page unlocks it, which empties the stored list and brings
        // back the empty layout.
        tap(LockedAppFragment.class, "Photos");
        assertEquals(asList(), PreferenceUtils.getLocked(app()));
        assertEquals(View.VISIBLE, page(LockedAppFragment.class).findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void withNoSuggestedAppRowsMapOneToOne() {
        openWithApps(false);
        // Without suggested apps there are no header rows, so the first row is Calc itself and
        // must map with no header offset.
        assertEquals(asList("Calc", "Notes"), rows(AllAppFragment.class));
        tap(AllAppFragment.class, "Calc");
        assertEquals(asList("com.example.calc"), PreferenceUtils.getLocked(app()));
    }

    @Test
    public void twoLockedRowsTappedTogetherUnlockJustThoseTwo() {
        openWithApps(true);
        // tap clicks these one after another and idles only at the end, so later clicks land on a
        // list that has not settled since the earlier ones.
        tap(AllAppFragment.class, "Calc", "Chat", "Notes");
        tab(1);
        tap(LockedAppFragment.class, "Calc", "Chat");
        assertEquals(asList("Notes"), rows(LockedAppFragment.class));
        assertEquals(asList("com.example.notes"), PreferenceUtils.getLocked(app()));
    }

    @Test
    public void loadedAppsReachTheListsOnlyOnTheMainThread() throws InterruptedException {
        List<Runnable> loads = new ArrayList<>();
        // Collects the load tasks instead of running them.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        PreferenceUtils.addLocked(app(), "com.example.calc");
        openWithApps(false);
        // Item count before any load ran, kept to show that finishing the loads off the main
        // thread changes nothing by itself.
        int allRows = itemCount(AllAppFragment.class);
        for (Runnable load : loads) {
            Thread thread = new Thread(load);
            thread.start();
            thread.join();
        }
        assertEquals(allRows, itemCount(AllAppFragment.class));
        assertEquals(0, itemCount(LockedAppFragment.class));
        // Only after the main looper runs do the loaded apps reach the adapters, including the
        // Calc locked before opening.
        idle(1000);
        assertEquals(asList("Calc", "Notes"), rows(AllAppFragment.class));
        assertEquals(asList("Calc"), rows(LockedAppFragment.class));
    }

    @Test
    public void searchFiltersEachListByNameAndClearingRestoresIt() {
        openWithApps(true);
        // Matching ignores case and finds part of a name, and the header rows drop out while a
        // query is set.
        search("cha");
        assertEquals(asList("Chat"), rows(AllAppFragment.class));
        search("");
        // An empty query restores all eight rows, the two headers included.
        assertEquals(8, rows(AllAppFragment.class).size());
        // Chat is locked before Calc, yet the locked list below shows Calc first, so that list is
        // ordered by name and not by lock order.
        tap(AllAppFragment.class, "Chat");
        tap(AllAppFragment.class, "Calc");
        tab(1);
        search("CAL");
        assertEquals(asList("Calc"), rows(LockedAppFragment.class));
        search("");
        assertEquals(asList("Calc", "Chat"), rows(LockedAppFragment.class));
    }

    @Test
    public void rateWithFiveStarsOpensStoreAndFewerOpensFeedbackMail() {
        open();
        rate(5);
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        // Four stars sends a feedback mail chooser instead of the store page.
        rate(4);
        assertMailChooser();
    }

    @Test
    public void drawerLinksAndDialogs() {
        open();
        drawer(R.id.privacy_policy);
        assertEquals(activity.getString(R.string.privacy_policy_link), shadowOf(app()).getNextStartedActivity().getDataString());
        drawer(R.id.credit);
        // Credits open a dialog; the check walks its shown text views for the credits string.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.credits)));
        drawer(R.id.feedback);
        assertMailChooser();
        drawer(R.id.share);
        // Share starts a chooser whose wrapped intent is a send with the store address as its
        // text.
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        // The toolbar's rate item opens the same rating dialog as the drawer's.
        toolbarMenu().performIdentifierAction(R.id.rate, 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ratingbar).isShown());
    }

    @Test
    public void buttonsOpenTheirScreensAndBackExitsHome() {
        open();
        // Buttons and screens are paired by index, so both arrays must keep the same order and
        // length.
        int[] buttons = {R.id.setting, R.id.pattern_theme, R.id.pin_theme, R.id.support};
        Class<?>[] screens = {SettingsActivity.class, PatternThemeActivity.class, PinThemeActivity.class, SupportActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], nextStartedActivity());
        }
        // Back shows an exit dialog; its exit button starts the home screen and finishes the
        // activity.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    private void openWithApps(boolean suggested) {
        if (suggested) {
            install("com.example.chat", "Chat", ApplicationInfo.CATEGORY_SOCIAL, Intent.CATEGORY_LAUNCHER);
            install("com.example.photos", "Photos", ApplicationInfo.CATEGORY_IMAGE, Intent.CATEGORY_LAUNCHER);
            install("com.example.movies", "Movies", ApplicationInfo.CATEGORY_VIDEO, Intent.CATEGORY_LAUNCHER);
            install("com.example.music", "Music", ApplicationInfo.CATEGORY_AUDIO, Intent.CATEGORY_LAUNCHER);
        }
        install("com.example.notes", "Notes", ApplicationInfo.CATEGORY_UNDEFINED, Intent.CATEGORY_LAUNCHER);
        install("com.example.calc", "Calc", ApplicationInfo.CATEGORY_PRODUCTIVITY, Intent.CATEGORY_LAUNCHER);
        // Home is registered under both the launcher and the home category and is expected in no
        // list.
        install("com.example.home", "Home", ApplicationInfo.CATEGORY_UNDEFINED, Intent.CATEGORY_LAUNCHER);
        install("com.example.home", "Home", ApplicationInfo.CATEGORY_UNDEFINED, Intent.CATEGORY_HOME);
        open();
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        // Drops intents started while opening, so a test's first getNextStartedActivity reads its
        // own action.
        shadowOf(app()).clearNextStartedActivities();
    }

    private static void install(String pkg, String label, int category, String intentCategory) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.category = category;
        // loadLabel returns nonLocalizedLabel when it is set, so this is the name each row shows.
        ai.nonLocalizedLabel = label;
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app().getPackageManager()).installPackage(pi);
        // Makes the package answer an ACTION_MAIN query with the given category, so one package
        // can join several categories by calling install once per category.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(intentCategory), ri);
    }

    private void tab(int index) {
        ((TabLayout) activity.findViewById(R.id.mainTabLayout)).getTabAt(index).select();
        idle(1000);
    }

    private Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();
    }

    private void search(String query) {
        ((SearchView) toolbarMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, false);
        // setQuery with submit false filters through text changes; the idle lets the list update
        // before its rows are read.
        idle(100);
    }

    private void drawer(int id) {
        // Calls the activity's listener directly with the menu item, so the drawer never has to
        // open.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(id));
    }

    private void rate(int stars) {
        drawer(R.id.rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(stars);
        // The rate button inside the dialog submits the stars set on the bar.
        dialog.findViewById(R.id.rate).performClick();
    }

    private static void assertMailChooser() {
        // Reads the newest started intent, so it must follow the click that sent the mail.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    private View page(Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the given type, or null if none is
        // attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private List<String> rows(Class<? extends Fragment> type) {
        // Only rows the RecyclerView has laid out exist as children; the tall screen set on the
        // class leaves room for every row.
        return texts(page(type).findViewById(R.id.listApp));
    }

    private int itemCount(Class<? extends Fragment> type) {
        // Counts adapter items whether laid out or not.
        return ((RecyclerView) page(type).findViewById(R.id.listApp)).getAdapter().getItemCount();
    }

    /** Taps the rows showing the names, one right after another, then lets the pages settle. */
    private void tap(Class<? extends Fragment> type, String... names) {
        ViewGroup list = page(type).findViewById(R.id.listApp);
        for (String name : names) {
            // Children are read again for every name, so the list is searched as earlier clicks
            // left it, and every row containing the name is clicked.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(name)) {
                    list.getChildAt(i).performClick();
                }
            }
        }
        idle(1000);
    }

    /** Texts of the shown text views under the view, in order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view is skipped with its whole subtree, so hidden layouts add no text; the
        // depth-first walk keeps on-screen order.
        if (view.isShown() && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}

/*
 * Shows every launchable app except this package and the current home launcher in a searchable
 * RecyclerView. Creating the view starts LoadData. Its onPreExecute binds a new AppListAdapter to
 * an empty list, and doInBackground queries launcher activities, orders them and builds
 * AppItemInfo entries with cached 80x80 icons. Its onPostExecute then copies the results into both
 * the displayed list and the searchApps copy, and filter later rebuilds the displayed list from
 * searchApps. A search-mode flag in PreferenceUtils is set while loading or filtering, and cleared
 * when loading ends, when the query is emptied and in onDestroy.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.model.AppItemInfo;
import com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.AppListAdapter;
import com.telratia.lockapps.fingerprintlock.applock.utils.Cache;
import com.telratia.lockapps.fingerprintlock.applock.utils.MainUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AllAppFragment extends Fragment {

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private ProgressBar mProgressBar;
    /**
     * Backing list shared with the adapter, so it is changed in place with clear and addAll;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<AppItemInfo> list; // app
    /**
     * Every loaded app in load order; filter reads from it and never changes it, so an empty query
     * restores the full list.
     */
    private List<AppItemInfo> searchApps; //total app

    /**
     * Shows the list once at least one app is loaded and the spinner otherwise, so a load that
     * finds no apps leaves the spinner visible.
     */
    private void updateLoadingDataProgress() {
        if (list != null && list.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filter(String charText) {
        // Lowercasing both sides makes the match case-insensitive; for example "PH" becomes "ph"
        // and matches "Photos" and "Graphing" by substring.
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        // An empty query restores all apps and clears search mode; any other query sets search
        // mode and keeps only apps whose name contains it.
        if (charText.length() == 0) {
            list.addAll(searchApps);
            PreferenceUtils.setSearchMode(requireActivity(), false);
        } else {
            PreferenceUtils.setSearchMode(requireActivity(), true);
            for (AppItemInfo item : searchApps) {
                if (item.getAppName().toLowerCase().contains(charText.toLowerCase())) {
                    list.add(item);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflates with the activity's inflater into the shared menu; the search and rate items
        // below are looked up in that menu by id.
        requireActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setFocusable(false);
        searchView.setQueryHint(getResources().getString(R.string.search));
        EditText editText = searchView.findViewById(R.id.search_src_text);
        // getTextCursorDrawable exists from Android 10 (API 29), so older versions keep the
        // default cursor color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.getTextCursorDrawable().setTint(ContextCompat.getColor(requireActivity(), R.color.white));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; returning false lets the SearchView apply its
                // default handling too.
                filter(newText);
                return false;
            }
        });
        menu.findItem(R.id.rate).setOnMenuItemClickListener(item -> {
            MainUtils.showRateDialog(requireActivity());
            return false;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_apps, container, false);
        mProgressBar = view.findViewById(R.id.progress_bar);

        mRecyclerView = view.findViewById(R.id.listApp);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());

        // execute runs onPreExecute on this thread before returning, so the adapter is attached
        // before the view is returned; the loading itself runs in the background.
        new LoadData().execute();

        mRecyclerView.setLayoutManager(mLayoutManager);
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadData extends AsyncTask<Void, Void, Void> {
        /**
         * Number of apps in the categories tested by isImportantCategory; these come first in the
         * result and the count is stored with PreferenceUtils.setSuggestedAppNumber.
         */
        int suggestedAppCount = 0;
        // Filled off the main thread and handed to the adapter's lists in onPostExecute.
        private final List<AppItemInfo> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PreferenceUtils.setSearchMode(requireActivity(), true);
            list = new ArrayList<>();
            searchApps = new ArrayList<>();
            mAdapter = new AppListAdapter(list, getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // lisen update list view
            if (getActivity() != null) {
                // Both lists receive the same apps, so the first filter call searches the complete
                // set; nothing is copied when the fragment no longer has an activity.
                list.addAll(loaded);
                searchApps.addAll(loaded);
                mAdapter.notifyDataSetChanged();
                PreferenceUtils.setSearchMode(getActivity(), false);
                PreferenceUtils.setSuggestedAppNumber(getActivity(), suggestedAppCount);
                updateLoadingDataProgress();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            // Runs on a worker thread; loaded stays empty when there is no activity or package
            // manager.
            if (getActivity() != null && getActivity().getPackageManager() != null) {
                PackageManager packageManager = getActivity().getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
                // Sorts launcher activities by label using plain string comparison, which puts
                // uppercase letters before lowercase ones.
                apps.sort(Comparator.comparing(item -> item.loadLabel(packageManager).toString()));

                // Two passes keep label order within each group: with sorted apps A (social), B
                // (tools), C (video), the result is A, C, B and suggestedAppCount becomes 2.
                List<ResolveInfo> listFullApp = new ArrayList<>();
                for (ResolveInfo resolveInfo : apps) {
                    int category = resolveInfo.activityInfo.applicationInfo.category;
                    Log.d("List apps", resolveInfo.activityInfo.applicationInfo.packageName + ", category : " + category);
                    if (isImportantCategory(category)) {
                        suggestedAppCount += 1;
                        listFullApp.add(resolveInfo);
                    }
                }

                for (ResolveInfo resolveInfo : apps) {
                    int category = resolveInfo.activityInfo.applicationInfo.category;
                    if (!isImportantCategory(category)) {
                        listFullApp.add(resolveInfo);
                    }
                }

                for (ResolveInfo info : listFullApp) {
                    if (getActivity() != null) {
                        // Leaves out this app and the home launcher; the launcher package is
                        // resolved again for each app.
                        if (!info.activityInfo.applicationInfo.packageName.equals(getActivity().getPackageName())
                                && !info.activityInfo.applicationInfo.packageName.equals(getCurrentLauncherPackageName(packageManager))) {
                            // Icons are cached by application package name, so a later load can
                            // reuse the scaled bitmap instead of loading the icon again.
                            String key = info.activityInfo.applicationInfo.packageName;
                            AppItemInfo app = new AppItemInfo();
                            if (info.activityInfo.loadLabel(packageManager) != null) {
                                app.setAppName(info.activityInfo.loadLabel(packageManager).toString());
                            }
                            app.setPackageName(info.activityInfo.packageName);

                            try {
                                Bitmap bitmapIcon = null;
                                Object cached = Cache.getInstance().getLru().get(key);
                                if (cached == null) {
                                    Drawable drawable = info.activityInfo.applicationInfo.loadIcon(packageManager);
                                    int w = drawable.getIntrinsicWidth();
                                    int h = drawable.getIntrinsicHeight();
                                    // A drawable with no positive intrinsic size is neither drawn
                                    // nor cached, and bitmapIcon stays null for this app.
                                    if (w > 0 && h > 0) {
                                        bitmapIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bitmapIcon);
                                        // Renders the drawable at its intrinsic size, then scales
                                        // to 80x80; for example a 192x192 icon is drawn at 192x192
                                        // and then downscaled.
                                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                        drawable.draw(canvas);
                                        bitmapIcon = Bitmap.createScaledBitmap(bitmapIcon, 80, 80, true);
                                        Cache.getInstance().getLru().put(key, bitmapIcon);
                                    }
                                } else {
                                    bitmapIcon = (Bitmap) cached;
                                }
                                if (getActivity() != null) {
                                    app.setAppIcon(new BitmapDrawable(getActivity().getResources(), bitmapIcon));
                                }

                            } catch (OutOfMemoryError | IllegalStateException e) {
                                // After either error the app is still added below, just without an
                                // icon.
                                Log.e("AllAppFragment", "doInBackground: " + e.toString());
                            }

                            loaded.add(app);
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Social, image, video and audio apps count as suggested and are listed first.
         */
        private boolean isImportantCategory(int category) {
            return category == ApplicationInfo.CATEGORY_SOCIAL
                    || category == ApplicationInfo.CATEGORY_IMAGE
                    || category == ApplicationInfo.CATEGORY_VIDEO
                    || category == ApplicationInfo.CATEGORY_AUDIO;
        }

        /**
         * Returns the package that resolves the home intent, or an empty string when nothing
         * resolves or the result is in the "android" package; an empty string matches no app, so
         * then no app is skipped as launcher.
         */
        public String getCurrentLauncherPackageName(PackageManager packageManager) {
            if (packageManager == null) return "";
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            String currentHomePackage = "";
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            if ((resolveInfo != null) && (resolveInfo.activityInfo != null)
                    && (!resolveInfo.activityInfo.packageName.equals("android"))) {
                currentHomePackage = resolveInfo.activityInfo.packageName;
            }
            return currentHomePackage;
        }
    }

    @Override
    public void onDestroy() {
        // Clears search mode so it does not stay set after the fragment is gone.
        PreferenceUtils.setSearchMode(requireActivity(), false);
        super.onDestroy();
    }
}

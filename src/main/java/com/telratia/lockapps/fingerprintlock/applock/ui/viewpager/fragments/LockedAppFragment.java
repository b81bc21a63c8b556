/*
 * Lists launchable apps that LockedAppListAdapter.checkLockedItem accepts, excluding this package
 * and the home launcher, in a searchable RecyclerView. LoadData follows the same steps as in
 * AllAppFragment: onPreExecute attaches a new adapter to an empty list, doInBackground collects
 * matching apps in label order with unscaled icons, and onPostExecute fills both the displayed
 * list and searchApps. filter rebuilds the displayed list from searchApps. The empty layout and
 * spinner depend on whether PreferenceUtils.getLocked returns a non-empty value.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.model.AppItemInfo;
import com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.LockedAppListAdapter;
import com.telratia.lockapps.fingerprintlock.applock.utils.MainUtils;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class LockedAppFragment extends Fragment {

    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    /**
     * Backing list shared with the adapter; filter and onPostExecute change it in place.
     */
    private List<AppItemInfo> list;
    /**
     * All loaded apps; filter copies from it and leaves it unchanged.
     */
    private List<AppItemInfo> searchApps;

    /**
     * With apps loaded, shows the list; with none, hides both views when no locked entries are
     * stored (the empty layout covers that case), and shows the spinner when entries are stored
     * but no matching app has loaded yet.
     */
    private void updateLoadingDataProgress() {
        if (list != null && list.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            if (getActivity() == null || PreferenceUtils.getLocked(getActivity()) == null || Objects.requireNonNull(PreferenceUtils.getLocked(getActivity())).isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    public void filter(String charText) {
        // Case-insensitive substring match on the app name; an empty query restores all loaded
        // apps. Unlike AllAppFragment, the search-mode flag is not changed here.
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(searchApps);
        } else {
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds the search and rate items; each change in the search field filters this fragment's
        // list.
        requireActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setFocusable(false);
        searchView.setQueryHint(getResources().getString(R.string.search));

        //Search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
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
        // Reuses the all-apps layout, which also holds the empty layout looked up below.
        View view = inflater.inflate(R.layout.fragment_all_apps, container, false);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyLayout = view.findViewById(R.id.empty_layout);

        mRecyclerView = view.findViewById(R.id.listApp);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());


        // onPreExecute runs before execute returns, so the adapter is set before the view is
        // returned.
        new LoadData().execute();

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Decided from the stored locked entries rather than from loaded apps, so it can run
        // before loading finishes.
        updateEmptyLayout();

        return view;
    }

    /**
     * Shows the empty layout when PreferenceUtils.getLocked returns null or an empty value, and
     * hides it otherwise.
     */
    public void updateEmptyLayout() {
        if (PreferenceUtils.getLocked(requireActivity()) == null
                || PreferenceUtils.getLocked(requireActivity()) != null && PreferenceUtils.getLocked(requireActivity()).isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadData extends AsyncTask<Void, Void, Void> {
        // Filled off the main thread and handed to the adapter's lists in onPostExecute.
        private final List<AppItemInfo> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            list = new ArrayList<>();
            searchApps = new ArrayList<>();
            mAdapter = new LockedAppListAdapter(list, getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // lisen update list view
            list.addAll(loaded);
            searchApps.addAll(loaded);
            // The adapter is notified once both lists hold the loaded apps; then list and spinner
            // visibility are updated.
            mAdapter.notifyDataSetChanged();
            updateLoadingDataProgress();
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
                // Label order carries through because apps are added in sorted order; there is no
                // category grouping here.
                apps.sort(Comparator.comparing(item -> item.loadLabel(packageManager).toString()));
                for (ResolveInfo info : apps) {
                    if (getActivity() != null) {
                        //skip this app
                        if (!info.activityInfo.applicationInfo.packageName.equals(getActivity().getPackageName())
                                && !info.activityInfo.applicationInfo.packageName.equals(getCurrentLauncherPackageName(packageManager))) {

                            // Only apps that checkLockedItem reports for this package name are
                            // listed; all others are skipped.
                            if (LockedAppListAdapter.checkLockedItem(info.activityInfo.applicationInfo.packageName, getContext())) {
                                AppItemInfo app = new AppItemInfo();
                                if (info.activityInfo.loadLabel(packageManager) != null) {
                                    app.setAppName(info.activityInfo.loadLabel(packageManager).toString());
                                }
                                app.setPackageName(info.activityInfo.packageName);

                                try {
                                    // The icon is used as loaded, without scaling or caching; on
                                    // OutOfMemoryError the app is added without an icon.
                                    app.setAppIcon(info.activityInfo.applicationInfo.loadIcon(packageManager));
                                } catch (OutOfMemoryError e) {
                                    Log.e("LockedAppFragment", "doInBackground: " + e.toString());
                                }

                                loaded.add(app);
                            }

                        }

                    }
                }
            }
            return null;
        }

        /**
         * Package that resolves the home intent, or an empty string when nothing resolves or the
         * result is in the "android" package; the empty string matches no app, so then no app is
         * skipped as launcher.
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
}

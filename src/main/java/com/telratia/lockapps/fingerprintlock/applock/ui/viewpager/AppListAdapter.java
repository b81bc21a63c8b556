/*
 * Shows every app in a RecyclerView with a lock toggle on each row, optionally split under two
 * section headers. The split size N comes from PreferenceUtils.getSuggestedAppNumber and is read
 * again on every call, so getItemCount, isPositionHeader, getItemViewType and onBindViewHolder all
 * rely on the same layout. With N above zero, position 0 is the suggested header, positions 1..N
 * are the first N apps, position N+1 is the other header, and the remaining apps follow. Lock
 * state is not stored here: each bind and each tap reads it from PreferenceUtils.getLocked, and a
 * toggle writes it back through addLocked or removeLocked.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.model.AppItemInfo;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as given, without headers, so adapter positions are offset from
     * its indices whenever N is above zero.
     */
    private List<AppItemInfo> listApps;

    private Context context;


    /**
     * These are the view type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public AppListAdapter(List<AppItemInfo> listApps, Context context) {
        this.listApps = listApps;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView applicationName;
        public LinearLayout cardView;
        public ImageView switchView;
        public ImageView icon;

        public ViewHolder(View v) {
            super(v);
            applicationName = v.findViewById(R.id.app_name);
            cardView = v.findViewById(R.id.app_layout);
            icon = v.findViewById(R.id.app_icon);
            switchView = v.findViewById(R.id.switch_bar);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header;

        public HeaderViewHolder(View v) {
            super(v);
            header = v.findViewById(R.id.header);
        }
    }

    /**
     * Scans the locked package names saved in preferences. It returns false when there is no saved
     * list, and the scan stops at the first null entry, so names after a null are never matched.
     */
    public static boolean checkLockedItem(String packageName, Context context) {
        ArrayList<String> listItemNameLocked = PreferenceUtils.getLocked(context);
        if (listItemNameLocked != null) {
            for (String s : listItemNameLocked) {
                if (s == null) {
                    break;
                }
                if (s.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // With N=3 and 10 apps there are 12 rows: two headers plus the apps. With 2 apps only the
        // suggested header fits, giving 3 rows. N=0 means no headers at all.
        if (PreferenceUtils.getSuggestedAppNumber(context) == 0) {
            return listApps.size();
        } else if (listApps.size() <= PreferenceUtils.getSuggestedAppNumber(context)) {
            return listApps.size() + 1;
        } else {
            return listApps.size() + 2;
        }
    }

    private boolean isPositionHeader(int position) {
        int suggestedNumber = PreferenceUtils.getSuggestedAppNumber(context);
        if (suggestedNumber == 0) {
            return false;
        } else {
            // Position N+1 is reached only when the list has more than N apps, because otherwise
            // getItemCount stops at N.
            return position == 0 || position == PreferenceUtils.getSuggestedAppNumber(context) + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            AppItemInfo info;
            // This maps a row back to a list index by subtracting the headers above it. With N=3,
            // positions 1..3 give indices 0..2. Position 4 is a header and never reaches this
            // branch, and position 5 gives index 3.
            if (PreferenceUtils.getSuggestedAppNumber(context) == 0) {
                info = listApps.get(position);
            } else if (position <= PreferenceUtils.getSuggestedAppNumber(context) + 1) {
                info = listApps.get(position - 1);
            } else {
                info = listApps.get(position - 2);
            }
            // PROCESS NORMAL ITEM
            ViewHolder appHolder = (ViewHolder) holder;
            appHolder.applicationName.setText(info.getAppName());
            appHolder.switchView.setOnClickListener(null);
            appHolder.cardView.setOnClickListener(null);
            // The icon is set from the saved state on every bind, because a recycled holder may
            // still show the previous app's state.
            if (checkLockedItem(info.getPackageName(), context.getApplicationContext())) {
                appHolder.switchView.setImageResource(R.drawable.ic_lock);
            } else {
                appHolder.switchView.setImageResource(R.drawable.ic_unlock);
            }
            Glide.with(context).load(info.getAppIcon()).into(appHolder.icon);
            // Both listeners capture this bind's info and holder, and the old ones were cleared
            // above, so a tap acts on the app currently shown.
            appHolder.switchView.setOnClickListener(v -> {
                // Sets the reload flag in PreferenceUtils before the lock state changes.
                PreferenceUtils.setReloadFragment(context, true);
                // The state is checked again at tap time rather than taken from the bind, so
                // repeated taps alternate correctly. Locking rotates the switch and icon by 360
                // degrees over 500 ms, and unlocking shakes them.
                if (!checkLockedItem(info.getPackageName(), context.getApplicationContext())) {
                    // lock item
                    appHolder.switchView.setImageResource(R.drawable.ic_lock);

                    appHolder.switchView.animate().rotationBy(360).setDuration(500).start();
                    appHolder.icon.animate().rotationBy(360).setDuration(500).start();

                    PreferenceUtils.addLocked(context, info.getPackageName());
                } else {
                    appHolder.switchView.setImageResource(R.drawable.ic_unlock);

                    appHolder.switchView.startAnimation(AnimationUtils
                            .loadAnimation(context.getApplicationContext(), R.anim.shake));
                    appHolder.icon.startAnimation(AnimationUtils
                            .loadAnimation(context.getApplicationContext(), R.anim.shake));

                    PreferenceUtils.removeLocked(context, info.getPackageName());
                }
            });
            // Tapping anywhere on the row goes through the switch's click path, so both ways of
            // tapping toggle the lock the same way.
            appHolder.cardView.setOnClickListener(v -> {
                ((ViewHolder) holder).switchView.performClick();
            });
        } else if (holder instanceof HeaderViewHolder) {
            // PROCESS HEADER ITEM
            if (position == 0) {
                ((HeaderViewHolder) holder).header.setText(context.getString(R.string.suggested_apps));
            } else if (position == PreferenceUtils.getSuggestedAppNumber(context) + 1) {
                ((HeaderViewHolder) holder).header.setText(context.getString(R.string.other_apps));
            }
            // In search mode headers are hidden with GONE but still count as positions, so the
            // index mapping above stays the same.
            if (PreferenceUtils.isSearchMode(context)) {
                ((HeaderViewHolder) holder).header.setVisibility(View.GONE);
            } else {
                ((HeaderViewHolder) holder).header.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_lock_item, parent, false));
        } else if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_lock_header_item, parent, false));
        } else {
            // This is reached only if getItemViewType returns a code other than the two defined
            // above.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }
}

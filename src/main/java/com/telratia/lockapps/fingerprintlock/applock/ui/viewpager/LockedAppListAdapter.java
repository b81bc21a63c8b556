/*
 * Lists only apps that are currently locked and removes a row once the user taps to unlock it. A
 * tap shows the unlock icon and starts the shake animation straight away. A delayed task then
 * clears the lock in PreferenceUtils, removes the item from the shared list and notifies the
 * RecyclerView. When the last item is gone, MainActivity.reloadFragment rebuilds the page. There
 * are no headers, so adapter positions equal list indices.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.model.AppItemInfo;
import com.telratia.lockapps.fingerprintlock.applock.ui.main.MainActivity;
import com.telratia.lockapps.fingerprintlock.applock.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class LockedAppListAdapter extends RecyclerView.Adapter<LockedAppListAdapter.ViewHolder> {

    /**
     * The caller's list is stored as given, so the delayed removal below also shrinks that list.
     */
    private final List<AppItemInfo> listApps;

    private final Context context;


    public LockedAppListAdapter(List<AppItemInfo> listApps, Context context) {
        this.listApps = listApps;
        this.context = context;
    }

    /**
     * This has the same scan as AppListAdapter.checkLockedItem: there is no match when no list is
     * saved, and the scan stops at the first null entry.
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
        return listApps.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AppItemInfo info = listApps.get(position);
        holder.applicationName.setText(info.getAppName());
        holder.switchView.setOnClickListener(null);
        holder.cardView.setOnClickListener(null);
        // Every row here is expected to be locked, but the icon still follows the saved state in
        // case preferences changed since the list was built.
        if (checkLockedItem(info.getPackageName(), context.getApplicationContext())) {
            holder.switchView.setImageResource(R.drawable.ic_lock);
        } else {
            holder.switchView.setImageResource(R.drawable.ic_unlock);
        }
        Glide.with(context).load(info.getAppIcon()).into(holder.icon);
        holder.switchView.setOnClickListener(v -> {
            // A tap always unlocks and never re-locks, so the state is not checked before the icon
            // changes.
            PreferenceUtils.setReloadFragment(context, true);
            holder.switchView.setImageResource(R.drawable.ic_unlock);
            holder.switchView.startAnimation(AnimationUtils
                    .loadAnimation(context.getApplicationContext(), R.anim.shake));
            holder.icon.startAnimation(AnimationUtils
                    .loadAnimation(context.getApplicationContext(), R.anim.shake));
            // The no-argument Handler uses the looper of the thread handling the click, so the
            // delayed removal runs on the same UI thread that owns the adapter.
            Handler handler = new Handler();
            // Removal waits 100 ms so the shake animation can start first. By then earlier taps may
            // have moved the row, so it is found again by its item and skipped once it is gone.
            handler.postDelayed(() -> {
                int index = listApps.indexOf(info);
                if (index < 0) {
                    return;
                }
                PreferenceUtils.removeLocked(context, info.getPackageName());
                listApps.remove(index);
                notifyItemRemoved(index);
                // Later rows are rebound at their new positions.
                notifyItemRangeChanged(index, listApps.size());
                // When the last locked app is removed, the fragment is rebuilt instead of being
                // left as an empty list.
                if (listApps.isEmpty()) {
                    MainActivity.reloadFragment(context);
                }
            }, 100);
        });
        // A tap on the row triggers the switch's click, which unlocks the app and later removes
        // it.
        holder.cardView.setOnClickListener(v -> holder.switchView.performClick());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_lock_item, parent, false));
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
}

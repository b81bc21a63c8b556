/*
 * Supplies a grid cell for each drawable in CONST.mPatternThemeIds and highlights the cell whose
 * index equals the stored "PatternType". Cell size is a third of the screen width and height,
 * computed once in the constructor, and each image is loaded with Glide. The selection is read
 * again from AppLockPreferences on every getView, so calling notifyDataSetChanged after a new
 * PatternType is committed moves the highlight.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.telratia.lockapps.fingerprintlock.applock.R;
import com.telratia.lockapps.fingerprintlock.applock.utils.CONST;

public class PatternThemeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private final Context context;
    private final int itemHeight;
    private final int itemWidth;
    private final SharedPreferences pref;

    public PatternThemeAdapter(Context applicationContext) {
        this.pref = applicationContext.getSharedPreferences("AppLockPreferences", Context.MODE_PRIVATE);
        this.context = applicationContext;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        // A 1080×2340 px display, for example, gives 360×780 px cells; the size is fixed for the
        // adapter's lifetime.
        this.itemHeight = displayHeight / 3;
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.itemWidth =  displayWidth / 3;
    }

    @Override
    public int getCount() {
        return CONST.mPatternThemeIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed as an Integer.
        return CONST.mPatternThemeIds[position];
    }

    @Override
    public long getItemId(int position) {
        // All items share the id 0, so item ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatternHolder holder;
        this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A holder is built once per inflated view and kept in its tag, so recycled views skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new PatternHolder();
            convertView = this.mInflater.inflate(R.layout.select_pattern_theme_item, null);
            holder.selectIcon = convertView.findViewById(R.id.img_select);
            holder.card = convertView.findViewById(R.id.cv_pattern);
            holder.layout = convertView.findViewById(R.id.layout_pattern);
            holder.background = convertView.findViewById(R.id.bg);
            holder.selectBackground = convertView.findViewById(R.id.bg_select);
            // Cell size is set only at inflation, and recycled views keep the same size.
            holder.layout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            convertView.setTag(holder);
        } else {
            holder = (PatternHolder) convertView.getTag();
        }
        // The image is loaded on every bind, so a recycled view gets the image for its new
        // position.
        Glide.with(context)
                .load(CONST.mPatternThemeIds[position])
                .into(holder.background);
        // With no PatternType saved the default 0 highlights the first theme; the animations
        // restart each time the selected cell is bound, including while scrolling.
        if (position == pref.getInt("PatternType", 0)) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectBackground.setVisibility(View.VISIBLE);
            holder.selectIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            holder.selectBackground.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            holder.card.startAnimation(AnimationUtils.loadAnimation(context, R.anim.larger));
            holder.selectBackground.startAnimation(AnimationUtils.loadAnimation(context, R.anim.larger));
        } else {
            // A recycled view may still show the highlight from a selected position, so both views
            // are hidden explicitly.
            holder.selectIcon.setVisibility(View.INVISIBLE);
            holder.selectBackground.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class PatternHolder {
        ImageView background;
        CardView card;
        FrameLayout layout;
        ImageView selectBackground;
        ImageView selectIcon;
    }
}

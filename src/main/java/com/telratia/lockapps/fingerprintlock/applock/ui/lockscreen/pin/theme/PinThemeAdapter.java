/*
 * Supplies the theme grid cells, one per entry in CONST.mPinThemeIds, each sized to a third of the
 * screen width and height and showing the theme image through Glide. getView reuses the holder
 * stored in a recycled view's tag. It marks the cell whose position equals the saved PinType with
 * visible overlays and fade and enlarge animations, and hides the overlays on every other cell.
 * Because the selection is read from SharedPreferences on every bind, notifyDataSetChanged is
 * enough to move the mark after a new theme is saved.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pin.theme;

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

public class PinThemeAdapter extends BaseAdapter {
    private final Context context;
    private final SharedPreferences pref;
    private final int itemHeight;
    private final int itemWidth;
    private LayoutInflater mInflater;

    public PinThemeAdapter(Context mContext) {
        super();
        this.context = mContext;
        pref = context.getSharedPreferences("AppLockPreferences", Context.MODE_PRIVATE);
        // Cell size is a third of each screen dimension; for example, a 1080×2340 screen gives
        // 360×780 px cells.
        int heightScreen = context.getResources().getDisplayMetrics().heightPixels;
        itemHeight = heightScreen / 3;
        int widthScreen = context.getResources().getDisplayMetrics().widthPixels;
        itemWidth = widthScreen / 3;
    }

    @Override
    public int getCount() {
        return CONST.mPinThemeIds.length;
    }

    @Override
    public Object getItem(int position) {
        return CONST.mPinThemeIds[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        PinHolder holder;
        // The inflater is fetched again on each bind.
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            holder = new PinHolder();

            // Inflated without a parent, so the cell's size is set explicitly through AbsListView
            // layout params below.
            view = this.mInflater.inflate(R.layout.select_pin_theme_item, null);
            holder.selectImage = view.findViewById(R.id.img_select_pin);
            holder.cardView = view.findViewById(R.id.cv_pin);
            holder.layout = view.findViewById(R.id.layout_pin);
            holder.bgImage = view.findViewById(R.id.bg_pin);
            holder.selectBg = view.findViewById(R.id.bg_select_pin);
            holder.layout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            view.setTag(holder);
        } else {
            holder = (PinHolder) view.getTag();
        }
        // The image is loaded on every bind because a recycled view may still show another theme.
        Glide.with(context).load(CONST.mPinThemeIds[position]).into(holder.bgImage);

        // With no saved PinType the default 0 applies, so the first cell is marked.
        if (position == pref.getInt("PinType", 0)) {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.selectBg.setVisibility(View.VISIBLE);
            holder.selectImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            holder.selectBg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            holder.cardView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.larger));
            holder.selectBg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.larger));
        } else {
            // The overlays are hidden explicitly because a recycled view may still have them
            // visible from a previously selected position.
            holder.selectImage.setVisibility(View.INVISIBLE);
            holder.selectBg.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    class PinHolder {
        CardView cardView;
        FrameLayout layout;
        ImageView bgImage;
        ImageView selectBg;
        ImageView selectImage;
    }
}

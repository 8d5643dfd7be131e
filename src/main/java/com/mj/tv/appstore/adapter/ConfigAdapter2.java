/*
 * Turns each entry of a ConfigVO list into a focusable RecyclerView item: a frame holding two
 * ImageViews, where the picture goes into the second and the first is shown on focus gain and
 * hidden on focus loss. onCreateViewHolder sets up focus reporting and up-navigation for each
 * position. onBindViewHolder sizes both images from screen density, the stored channel type, the
 * page kind and each entry's entity_teacher flag, then starts an uncached Glide load. A click
 * dispatches on the entry's kind, either to an activity or to the AppSelectionListener. The memory
 * callbacks and recycling release Glide's in-memory images.
 */
package com.mj.tv.appstore.adapter;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.ADActivity;
import com.mj.tv.appstore.activity.AuthPageActivity;
import com.mj.tv.appstore.activity.CompositionSortActivity;
import com.mj.tv.appstore.activity.HomePageActivity;
import com.mj.tv.appstore.activity.LayerPageActivity;
import com.mj.tv.appstore.activity.TurnActivity;
import com.mj.tv.appstore.callback.AppSelectionListener;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.ConfigVO;
import com.mj.tv.appstore.support.DeviceInfo;

import java.lang.ref.SoftReference;

/**
 * Keeps no list of its own. The item count, every size decision, image URL and click target are
 * read from config when they are needed, so changes to config's list show up at the next bind or
 * click.
 */
public class ConfigAdapter2 extends RecyclerView.Adapter implements ComponentCallbacks2 {
    private Context mContext;
    private ConfigVO config;
    /**
     * Null when the third constructor is used; focus gains are then not reported and only toggle
     * the first image.
     */
    private ConfigAdapter.OnItemFocusListener focusListener;
    /**
     * Passed back unchanged to focusListener each time an item of this adapter gains focus, so the
     * listener can tell which page holds the focus.
     */
    private int pageIndex;
    /**
     * Added to HomePageActivity.TAB_ID to form the view id that up-navigation from the leading
     * items moves to. It is also logged each time a view holder is created.
     */
    private int focusBaseId;
    /**
     * Sets how many leading positions get the up-focus target: 2 means the first two, 3 the first
     * three, and any other value position 0 only. The first constructor leaves it at 1.
     */
    private int layoutType = 1;
    /**
     * The grade and stage codes are only forwarded as intent extras to LayerPageActivity and
     * AuthPageActivity.
     */
    private String gradeCode;
    private String stageCode;
    /**
     * Receives the chosen entity id when an apk_type item is clicked. It may be null, in which
     * case a click only writes preferences.
     */
    private AppSelectionListener clickListener;

    /**
     * Leaves layoutType at its default of 1, so only position 0 gets the up-focus target.
     */
    ConfigAdapter2(Context context, int pageIndex, ConfigVO config, int focusBaseId, ConfigAdapter.OnItemFocusListener focusListener, String gradeCode,
                   String stageCode, AppSelectionListener clickListener) {
        mContext = context;
        this.pageIndex = pageIndex;
        this.config = config;
        this.focusBaseId = focusBaseId;
        this.focusListener = focusListener;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickListener = clickListener;
    }
    /**
     * Same as the first constructor but with an explicit layoutType.
     */
    ConfigAdapter2(Context context, int pageIndex, ConfigVO config, int layoutType, int focusBaseId, ConfigAdapter.OnItemFocusListener focusListener, String gradeCode,
                   String stageCode, AppSelectionListener clickListener) {
        mContext = context;
        this.pageIndex = pageIndex;
        this.config = config;
        this.layoutType = layoutType;
        this.focusBaseId = focusBaseId;
        this.focusListener = focusListener;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickListener = clickListener;
    }

    /**
     * Takes no focus listener, so focusListener stays null.
     */
    ConfigAdapter2(Context context, int pageIndex, ConfigVO config, int layoutType, int focusBaseId, String gradeCode,
                   String stageCode, AppSelectionListener clickListener) {
        mContext = context;
        this.pageIndex = pageIndex;
        this.config = config;
        this.layoutType = layoutType;
        this.focusBaseId = focusBaseId;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickListener = clickListener;
    }

    /**
     * index is the view type from getItemViewType, which is the position. Holders are pooled by
     * view type, so a holder set up for one position is never reused for another, and the
     * per-position up-focus setup stays with its own item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int index) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_imageview, viewGroup, false);

        final ItemViewHolder itemHolder = new ItemViewHolder(view);
        // Set once per holder; pageIndex and focusListener are read from the adapter each time
        // focus changes.
        itemHolder.frameLayout.get().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus gain the first image is shown and the page index reported. On focus
                // loss the image is hidden and nothing is reported.
                if (b) {
                    itemHolder.imageView.get().setVisibility(View.VISIBLE);
                    if (focusListener != null) {
                        focusListener.onItemFocused(pageIndex);
                    }
                } else {
                    itemHolder.imageView.get().setVisibility(View.INVISIBLE);
                }
            }
        });
        //上移焦点id赋值
        Log.d("TAGpageNum",focusBaseId+"");
        // Example: with layoutType 3, positions 0, 1 and 2 move up to the tab id and position 3
        // does not. A layoutType of 1 or 4 falls to default and affects position 0 only. All other
        // items keep the framework's own up-focus search.
        switch (layoutType){
            case 2:
                if (index<2){
                    itemHolder.frameLayout.get().setNextFocusUpId(focusBaseId + HomePageActivity.TAB_ID);
                }
                break;
            case 3:
                if (index<3){
                    itemHolder.frameLayout.get().setNextFocusUpId(focusBaseId + HomePageActivity.TAB_ID);
                }
                break;
            default:
                if (index==0){
                    itemHolder.frameLayout.get().setNextFocusUpId(focusBaseId + HomePageActivity.TAB_ID);
                }
                break;
        }
        return itemHolder;
    }

    /**
     * Runs on every bind. It re-installs the click listener for the current position, reads
     * density and channel, rewrites both images' layout params and starts a fresh image load.
     * index must be below the size of config's list, or get(index) throws.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
        // A new listener on each bind captures this index; the entry at that position is read when
        // the click happens.
        itemHolder.frameLayout.get().setOnClickListener(new ItemClickListener(index));
        // Its result is used as the density in dpi and compared against the 160 and 240 thresholds
        // below.
        int densityDpi = DeviceInfo.logScreenInfo(mContext);
        // The empty default means a missing preference counts as a channel without doMyBox.
        String channelType = (String) PreferenceStore.get(mContext, "channelTypeTemp", "");
        // Three blocks follow, and they are not exclusive: up to 160 dpi without doMyBox; strictly
        // between 160 and 240; and 160 up to under 240 with doMyBox. Example: 160 dpi without
        // doMyBox runs only the first block, 200 dpi with doMyBox runs the second and third, and
        // 240 dpi or more runs none, keeping the layout's sizes.
        if (densityDpi <= 160 && !channelType.contains("doMyBox")) {
            // Each kind is matched on the whole string, and a kind matching no case keeps the
            // params it already has. Sizes are raw pixels, because LayoutParams width and height
            // are in pixels. 3XN is handled only in this low-density block.
            if (config.getKind().equals("3XN")) {
                // An entity_teacher of 0 picks the larger pair; any other value picks the smaller
                // one. Example for 3XN: 0 gives 210 wide by 200 high and 220 by 190, with gravity
                // left as it is; otherwise 150 by 175 and 200 by 165, both centred.
                if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 200;
                    params.width = 210;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 190;
                    params2.width = 220;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 175;
                    params.width = 150;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 165;
                    params2.width = 200;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                }

            }

            // Example for 2X2: 0 gives centred 210 by 100 and 200 by 90; otherwise 210 by 75 and
            // 220 by 65, with gravity unchanged.
            if (config.getKind().equals("2X2")) {
                if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 100;
                    params.width = 210;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 90;
                    params2.width = 200;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 75;
                    params.width = 210;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 65;
                    params2.width = 220;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                }

            }
            // Both branches zero the side margins and centre the images, so they sit in the middle
            // without side offsets. Example: 0 gives 185 by 290 and 180 by 300; otherwise 185 by
            // 125 and 180 by 125.
            if (config.getKind().equals("1X11")) {
                if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                params.height = 290;
                params.width = 185;
                params.rightMargin=0;
                params.leftMargin=0;
                params.gravity = Gravity.CENTER;
                itemHolder.imageView.get().setLayoutParams(params);
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                params2.height = 300;
                params2.width = 180;
                params2.gravity = Gravity.CENTER;
                params2.rightMargin=0;
                params2.leftMargin=0;
                itemHolder.imageView2.get().setLayoutParams(params2);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 125;
                    params.width = 185;
                    params.leftMargin=0;
                    params.rightMargin=0;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 125;
                    params2.width = 180;
                    params2.leftMargin=0;
                    params2.rightMargin=0;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                }

            }
            // The non-zero branch uses CENTER_HORIZONTAL, so in the FrameLayout those images sit
            // at the default top edge, not the vertical centre.
            if (config.getKind().equals("1X2")) {
                if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 190;
                    params.width = 185;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 180;
                    params2.width = 188;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 115;
                    params.width = 188;
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 105;
                    params2.width = 188;
                    params2.gravity = Gravity.CENTER_HORIZONTAL;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                }

            }
            // 1X1 ignores entity_teacher: the first image is 198 by 433 and the second 190 by 430.
            if (config.getKind().equals("1X1")) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                params.height = 433;
                params.width = 198;
                params.gravity = Gravity.CENTER;
                itemHolder.imageView.get().setLayoutParams(params);
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                params2.height = 430;
                params2.width = 190;
                params2.gravity = Gravity.CENTER;
                itemHolder.imageView2.get().setLayoutParams(params2);
            }

        }
        // Applies whatever the channel. Example for 2X2 with entity_teacher 0: 300 by 190 and 290
        // by 180, centred. 3XN has no case here, so it keeps its earlier params.
        if (densityDpi > 160 && densityDpi < 240) {
            if (config.getKind().equals("2X2")) {
                if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 190;
                    params.width = 300;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 180;
                    params2.width = 290;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 130;
                    params.width = 300;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 120;
                    params2.width = 280;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                }

            }
            // In this block only the 0 branch zeroes the side margins; the other branch keeps the
            // margins it already has.
            if (config.getKind().equals("1X11")) {
                if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 445;
                    params.width = 300;
                    params.rightMargin=0;
                    params.leftMargin=0;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 430;
                    params2.width = 290;
                    params2.gravity = Gravity.CENTER;
                    params2.rightMargin=0;
                    params2.leftMargin=0;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 205;
                    params.width = 300;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 190;
                    params2.width = 290;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                }

            }
            if (config.getKind().equals("1X2")) {
                if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 280;
                    params.width = 300;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 270;
                    params2.width = 300;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 180;
                    params.width = 300;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 170;
                    params2.width = 290;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                }

            }
            // For 1X1 at this density, entity_teacher is again ignored: 315 by 645 and 305 by 630.
            if (config.getKind().equals("1X1")) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                params.height = 645;
                params.width = 315;
                params.gravity = Gravity.CENTER;
                itemHolder.imageView.get().setLayoutParams(params);
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                params2.height = 630;
                params2.width = 305;
                params2.gravity = Gravity.CENTER;
                itemHolder.imageView2.get().setLayoutParams(params2);
            }
        }
        // This range includes exactly 160 dpi, which the block above excludes. So doMyBox devices
        // at 160 dpi, which the low-density block skips, get the medium sizes here.
        if (densityDpi >= 160 && densityDpi < 240) {
            // Each case here writes the same values as the matching case in the block above.
            if (channelType.contains("doMyBox")) {
                if (config.getKind().equals("2X2")) {
                    if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                        params.height = 190;
                        params.width = 300;
                        params.gravity = Gravity.CENTER;
                        itemHolder.imageView.get().setLayoutParams(params);
                        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                        params2.height = 180;
                        params2.width = 290;
                        params2.gravity = Gravity.CENTER;
                        itemHolder.imageView2.get().setLayoutParams(params2);
                    } else {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                        params.height = 130;
                        params.width = 300;
                        params.gravity = Gravity.CENTER;
                        itemHolder.imageView.get().setLayoutParams(params);
                        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                        params2.height = 120;
                        params2.width = 280;
                        params2.gravity = Gravity.CENTER;
                        itemHolder.imageView2.get().setLayoutParams(params2);
                    }

                }
                if (config.getKind().equals("1X11")) {
                    if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                        params.height = 445;
                        params.width = 300;
                        params.rightMargin=0;
                        params.leftMargin=0;
                        params.gravity = Gravity.CENTER;
                        itemHolder.imageView.get().setLayoutParams(params);
                        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                        params2.height = 430;
                        params2.width = 290;
                        params2.gravity = Gravity.CENTER;
                        params2.rightMargin=0;
                        params2.leftMargin=0;
                        itemHolder.imageView2.get().setLayoutParams(params2);
                    } else {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                        params.height = 205;
                        params.width = 300;
                        params.gravity = Gravity.CENTER;
                        itemHolder.imageView.get().setLayoutParams(params);
                        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                        params2.height = 190;
                        params2.width = 290;
                        params2.gravity = Gravity.CENTER;
                        itemHolder.imageView2.get().setLayoutParams(params2);
                    }

                }
                if (config.getKind().equals("1X2")) {
                    if (config.getLists().get(index).getEntity_teacher().equals("0")) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                        params.height = 280;
                        params.width = 300;
                        params.gravity = Gravity.CENTER;
                        itemHolder.imageView.get().setLayoutParams(params);
                        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                        params2.height = 270;
                        params2.width = 300;
                        params2.gravity = Gravity.CENTER;
                        itemHolder.imageView2.get().setLayoutParams(params2);
                    } else {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                        params.height = 180;
                        params.width = 300;
                        params.gravity = Gravity.CENTER;
                        itemHolder.imageView.get().setLayoutParams(params);
                        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                        params2.height = 170;
                        params2.width = 290;
                        params2.gravity = Gravity.CENTER;
                        itemHolder.imageView2.get().setLayoutParams(params2);
                    }

                }
                if (config.getKind().equals("1X1")) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemHolder.imageView.get().getLayoutParams();
                    params.height = 645;
                    params.width = 315;
                    params.gravity = Gravity.CENTER;
                    itemHolder.imageView.get().setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) itemHolder.imageView2.get().getLayoutParams();
                    params2.height = 630;
                    params2.width = 305;
                    params2.gravity = Gravity.CENTER;
                    itemHolder.imageView2.get().setLayoutParams(params2);
                }
            }
        }
        // Both Glide's memory cache and disk cache are bypassed, so every bind fetches the picture
        // again. PREFER_RGB_565 asks for two bytes per pixel instead of four where the image
        // allows it.
        Glide.with(mContext)
                .asDrawable()
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .load(config.getLists().get(index).getPicture())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget() {
            // The raw SimpleTarget hands over an Object. It can be cast to Drawable because the
            // request was built with asDrawable.
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                applyDrawable((Drawable) resource, transition);
            }

            // Sets the first image's minimum and maximum to the picture's intrinsic size plus 16
            // in each direction, then shows the picture in the second image. Example: a 300 by 200
            // drawable gives the first image 316 by 216 for both limits.
            public void applyDrawable(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                // The return value is not used here.
                DeviceInfo.logScreenInfo(mContext);
                itemHolder.imageView.get().setMinimumHeight(drawable.getIntrinsicHeight() + 16);
                itemHolder.imageView.get().setMaxHeight(drawable.getIntrinsicHeight() + 16);
                itemHolder.imageView.get().setMaxWidth(drawable.getIntrinsicWidth() + 16);
                itemHolder.imageView.get().setMinimumWidth(drawable.getIntrinsicWidth() + 16);
                // Only imageView2 receives the drawable; this adapter never sets an image on
                // imageView.
                itemHolder.imageView2.get().setImageDrawable(drawable);
            }
        });
    }


    /**
     * The view type is the position, so onCreateViewHolder gives the up-focus id to the first row only.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so an absent list shows no items. config itself must
        // not be null.
        if (config.getLists() != null && config.getLists().size() != 0) {
            return config.getLists().size();
        }
        return 0;
    }

    /**
     * Holds the frame and both images through SoftReferences, so get() returns null once the
     * garbage collector clears one. onViewRecycled checks only the first image for null.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        SoftReference<ImageView> imageView;
        SoftReference<ImageView> imageView2;
        SoftReference<FrameLayout> frameLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Views are looked up by id once per holder from the item_imageview layout.
            frameLayout = new SoftReference<>((FrameLayout) itemView.findViewById(R.id.frameLayout));
            imageView = new SoftReference<>((ImageView) itemView.findViewById(R.id.image));
            imageView2 = new SoftReference<>((ImageView) itemView.findViewById(R.id.image2));
        }
    }


    /**
     * Reads the entry at the stored position when clicked and dispatches on its kind. A kind that
     * matches none of the six cases does nothing.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Log.d("TAGEntityId", config.getLists().get(position).getEntityId() + "|");
            // ad_pic opens ADActivity with the entry's relational picture as the relationPic
            // extra.
            if (config.getLists().get(position).getKind().equals("ad_pic")) {
                Intent intent = new Intent(mContext, ADActivity.class);
                intent.putExtra("relationPic", config.getLists().get(position).getRelationalpic());
                mContext.startActivity(intent);
            } else if (config.getLists().get(position).getKind().equals("ztid")) {
                // ztid opens LayerPageActivity with the entity id, the link rule as otherApkType,
                // and this adapter's grade and stage codes.
                Intent intent = new Intent(mContext, LayerPageActivity.class);
                intent.putExtra("ztid", config.getLists().get(position).getEntityId());
                intent.putExtra("otherApkType", config.getLists().get(position).getLinkrule());
                intent.putExtra("gradeCode", gradeCode);
                intent.putExtra("stageCode", stageCode);
                mContext.startActivity(intent);
            }else if(config.getLists().get(position).getKind().equals("tree_wz")){
                // tree_wz passes the link rule as type and the entity id as path.
                Intent intent = new Intent(mContext, CompositionSortActivity.class);
                intent.putExtra("type", config.getLists().get(position).getLinkrule());
                intent.putExtra("path",config.getLists().get(position).getEntityId());
                mContext.startActivity(intent);
            } else if(config.getLists().get(position).getKind().equals("activity")){
                // The activity kind opens TurnActivity with no extras.
                Intent intent = new Intent(mContext, TurnActivity.class);
                mContext.startActivity(intent);
            } else if (config.getLists().get(position).getKind().equals("apk_type")) {
                // apk_type first stores the entity id, resets historyPage to 1 and stores the
                // version code, so these are already saved when the listener runs.
                PreferenceStore.put(mContext, "apk_type", config.getLists().get(position).getEntityId());
                PreferenceStore.put(mContext, "historyPage", 1);
                // On a TV terminal the grade field is stored as app_version_code_center; on any
                // other terminal the subject field is stored.
                if ("TV".equals(DeviceInfo.getTerminalType(mContext))) {
                    PreferenceStore.put(mContext, "app_version_code_center", config.getLists().get(position).getEntity_grade());
                } else {
                    PreferenceStore.put(mContext, "app_version_code_center", config.getLists().get(position).getEntity_subject());
                }
                if(clickListener != null){
                    clickListener.onApkTypeSelected(config.getLists().get(position).getEntityId());
                }
            } else if (config.getLists().get(position).getKind().equals("videoid")) {
                // videoid opens AuthPageActivity. An is_free of 0 sends IS_FREE as true; any other
                // value sends false.
                Intent intent = new Intent(mContext, AuthPageActivity.class);
                boolean isFree;
                if(config.getLists().get(position).getIs_free()==0){
                    isFree=true;
                }else {
                    isFree=false;
                }
                intent.putExtra("videoid", config.getLists().get(position).getEntityId());
                intent.putExtra("gradeid", config.getLists().get(position).getEntity_grade());
                intent.putExtra("IS_FREE", isFree);
                // packageName is read from preferences with an empty default, and orderFrom is
                // always ztConfigPage.
                intent.putExtra("packageName", (String)PreferenceStore.get(mContext, "packageName", ""));
                intent.putExtra("orderFrom", "ztConfigPage");
                intent.putExtra("gradeCode",gradeCode);
                intent.putExtra("stageCode", stageCode);
                intent.putExtra("xiaomi_media_name", config.getLists().get(position).getTitle());
                mContext.startActivity(intent);
            }
        }
    }


    /**
     * For TRIM_MEMORY_UI_HIDDEN the whole Glide memory cache is cleared first. Every level,
     * including that one, is then passed on to Glide's own trimMemory.
     */
    @Override
    public void onTrimMemory(int i) {

        if (i == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(mContext).clearMemory();
        }
        Glide.get(mContext).trimMemory(i);

    }

    /**
     * Glide's clearMemory empties its memory cache and bitmap pool but leaves the disk cache
     * alone.
     */
    @Override
    public void onLowMemory() {
        // 低内存情况下触发
        Glide.get(mContext).clearMemory();
    }

    /**
     * Both image clears run only when the first image's soft reference still resolves; the second
     * image is passed as it is.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        boolean isItemHolder = holder instanceof ItemViewHolder;
        if (isItemHolder) {
            ItemViewHolder holders = (ItemViewHolder) holder;
            ImageView imageView = holders.imageView.get();
            ImageView imageView2 = holders.imageView2.get();
            if (imageView != null) {
                Glide.with(mContext).clear(imageView);
                Glide.with(mContext).clear(imageView2);
            }
        }
        // Only ItemViewHolder instances are created here, so every recycle clears Glide's whole
        // memory cache, including images held for other items.
        if (isItemHolder) {
            Glide.get(mContext).clearMemory();
        }
    }

    /**
     * Only defers to the superclass; no Glide cleanup happens on detach.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Configuration changes are ignored here; sizes are worked out again only when an item is next
     * bound.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }
}

/*
 * Binds the entries of a ConfigVO's list, except the first, to cells of a focusable TV grid, so
 * the cell at position p shows and acts on list item p + 1. onCreateViewHolder inflates a cell and
 * attaches a focus listener that shows a highlight image and reports pageIndex. onBindViewHolder
 * sets up-focus navigation for the first cell, loads the item's picture through Glide into the
 * second image, and attaches a click listener chosen by the item's kind. The ComponentCallbacks2
 * methods and onViewRecycled cancel Glide loads and clear or trim Glide's memory cache.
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
 * onTrimMemory and onLowMemory are called by Android only for a ComponentCallbacks2 that has been
 * registered with a Context.
 */
public class ConfigGridAdapter extends RecyclerView.Adapter implements ComponentCallbacks2{
    private ConfigVO config;
    /**
     * pageNum is added to HomePageActivity.TAB_ID to get the up-focus target, while pageIndex is
     * the value passed to focusListener.
     */
    private int pageNum,pageIndex;
    private Context mContext;
    /**
     * Given pageIndex whenever any cell of this grid gains focus.
     */
    private ConfigAdapter.OnItemFocusListener focusListener;
    /**
     * Passed unchanged as extras to AuthPageActivity and LayerPageActivity when a cell is clicked.
     */
    private String stageCode, gradeCode;
    /**
     * Given the entity id when an apk_type item is clicked, and skipped when null.
     */
    private AppSelectionListener clickCallback;

    /**
     * Without a focus callback, focusListener stays null and focus changes report nothing.
     */
    ConfigGridAdapter(Context mContext,int pageIndex, ConfigVO config,int pageNum,String gradeCode,String stageCode,AppSelectionListener clickCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.config = config;
        this.pageNum = pageNum;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickCallback = clickCallback;
    }

    /**
     * Same as the first constructor, but it keeps a focus listener, so focused cells report
     * pageIndex.
     */
    ConfigGridAdapter(Context mContext, int pageIndex, ConfigVO config,int pageNum, ConfigAdapter.OnItemFocusListener listener
                       ,String gradeCode, String stageCode,AppSelectionListener clickCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.config = config;
        this.pageNum = pageNum;
        focusListener = listener;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickCallback = clickCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must contain the frameLayout, image and image2 ids that GridViewHolder looks
        // up.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_imageview2_1_4, parent, false);

        final GridViewHolder viewHolder = new GridViewHolder(view);
        // Attached once per holder at creation, so it survives rebinding; it uses the holder's own
        // views rather than a position.
        viewHolder.frameLayout.get().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // On focus the highlight image is shown and capped at the frame's current
                    // size; on blur it becomes GONE and takes no layout space.
                    viewHolder.image.get().setVisibility(View.VISIBLE);
                    viewHolder.image.get().setMaxWidth(viewHolder.frameLayout.get().getWidth());
                    viewHolder.image.get().setMaxHeight(viewHolder.frameLayout.get().getHeight());
                    if (focusListener != null) {
                        // Reports the page index, not the cell position, so every cell in this
                        // grid reports the same value.
                        focusListener.onItemFocused(pageIndex);
                    }
                } else {
                    viewHolder.image.get().setVisibility(View.GONE);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final GridViewHolder viewHolder = (GridViewHolder) holder;
        // 1/4页面焦点向上处理
        if (position == 0) {
            // Only the first cell gets an explicit up target, the tab view whose id is TAB_ID +
            // pageNum, for example TAB_ID + 2 when pageNum is 2.
            viewHolder.frameLayout.get().setNextFocusUpId(HomePageActivity.TAB_ID + pageNum);
        } else {
            // Holders are reused across positions, so without this reset a holder that once showed
            // position 0 would keep the tab as its up target.
            viewHolder.frameLayout.get().setNextFocusUpId(View.NO_ID);
        }
        //加载图片
        // A rebound holder first cancels the load of its earlier item, so that picture can't land here.
        Glide.with(mContext).clear(viewHolder.target);
        // Loads list item position + 1's picture as RGB_565, skipping the memory cache and using
        // no disk cache, so each bind fetches it again; the returned target is kept for the next
        // clear.
        viewHolder.target = Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .load(config.getLists().get(position + 1).getPicture()).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget() {

            public void showDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                viewHolder.secondImage.get().setImageDrawable(resource);
            }

            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                showDrawable((Drawable) resource, transition);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                viewHolder.secondImage.get().setImageDrawable(placeholder);
            }
        });

        // Each bind replaces the click listener, and the listener acts on list entry position + 1.
        viewHolder.frameLayout.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //广告图片的跳转
                if (config.getLists().get(position + 1).getKind().equals("ad_pic")) {
                    Intent intent = new Intent(mContext, ADActivity.class);
                    intent.putExtra("relationPic", config.getLists().get(position + 1).getRelationalpic());
                    mContext.startActivity(intent);
                } else if (config.getLists().get(position + 1).getKind().equals("tree_wz")) {
                    Intent intent = new Intent(mContext, CompositionSortActivity.class);
                    intent.putExtra("type", config.getLists().get(position + 1).getLinkrule());
                    intent.putExtra("path", config.getLists().get(position + 1).getEntityId());
                    mContext.startActivity(intent);
                } else if (config.getLists().get(position + 1).getKind().equals("activity")) {
                    Intent intent = new Intent(mContext, TurnActivity.class);
                    mContext.startActivity(intent);
                } else if (config.getLists().get(position + 1).getKind().equals("apk_type")) {
                    // apk_type starts no activity here. It saves the entity id, resets historyPage
                    // to 1, and saves the grade on TV terminals or the subject otherwise. It then
                    // informs clickCallback.
                    PreferenceStore.put(mContext, "apk_type", config.getLists().get(position + 1).getEntityId());
                    PreferenceStore.put(mContext, "historyPage", 1);
                    if ("TV".equals(DeviceInfo.getTerminalType(mContext))) {
                        PreferenceStore.put(mContext, "app_version_code_center", config.getLists().get(position + 1).getEntity_grade());
                    } else {
                        PreferenceStore.put(mContext, "app_version_code_center", config.getLists().get(position + 1).getEntity_subject());
                    }
                    if (clickCallback != null) {
                        clickCallback.onApkTypeSelected(config.getLists().get(position + 1).getEntityId());
                    }
                } else if (config.getLists().get(position + 1).getKind().equals("videoid")) {
                    Intent intent = new Intent(mContext, AuthPageActivity.class);
                    // An is_free value of 0 means free, so IS_FREE is true only for 0; for
                    // example, 1 gives false.
                    boolean isFree = (config.getLists().get(position + 1).getIs_free() == 0) ? true : false;
                    intent.putExtra("videoid", config.getLists().get(position + 1).getEntityId());
                    intent.putExtra("gradeid", config.getLists().get(position + 1).getEntity_grade());
                    intent.putExtra("IS_FREE", isFree);
                    // The package name is read from preferences, with "" as the default.
                    intent.putExtra("packageName", (String) PreferenceStore.get(mContext, "packageName", ""));
                    intent.putExtra("orderFrom", "ztConfigPage");
                    intent.putExtra("gradeCode", gradeCode);
                    intent.putExtra("stageCode", stageCode);
                    intent.putExtra("xiaomi_media_name", config.getLists().get(position + 1).getTitle());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LayerPageActivity.class);
                    intent.putExtra("ztid", config.getLists().get(position + 1).getEntityId());
                    intent.putExtra("otherApkType", config.getLists().get(position + 1).getLinkrule());
                    intent.putExtra("gradeCode", gradeCode);
                    intent.putExtra("stageCode", stageCode);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The first list entry gets no cell, so 5 entries give 4 cells, and an empty list gives 0
        // instead of -1.
        if (config.getLists().size() != 0) {
            return config.getLists().size() - 1;
        } else {
            return 0;
        }
    }

    /**
     * Holds the cell's views through SoftReferences, plus the last Glide target so the next bind
     * can cancel it.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<FrameLayout> frameLayout;
        private SoftReference<ImageView> image, secondImage;
        /**
         * Null until the first bind of this holder.
         */
        private SimpleTarget target;

        GridViewHolder(View itemView) {
            super(itemView);
            frameLayout = new SoftReference<FrameLayout>((FrameLayout) itemView.findViewById(R.id.frameLayout));
            image = new SoftReference<ImageView>((ImageView) itemView.findViewById(R.id.image));
            secondImage = new SoftReference<ImageView>((ImageView) itemView.findViewById(R.id.image2));
        }
    }


    /*
    * 组件生命周期回调
    * */
    @Override
    public void onTrimMemory(int level) {
        // Hiding the UI empties Glide's memory cache completely, and trimMemory then applies the
        // trimming for the given level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(mContext).clearMemory();
        }
        Glide.get(mContext).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        // Low memory empties Glide's whole memory cache.
        Glide.get(mContext).clearMemory();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels Glide loads on both image views of the recycled cell, but only while
        // secondImage's referent is still present.
        if (holder instanceof GridViewHolder) {
            ImageView imageView = ((GridViewHolder) holder).secondImage.get();
            ImageView img = ((GridViewHolder) holder).image.get();
            if (imageView != null) {
                Glide.with(mContext).clear(imageView);
                Glide.with(mContext).clear(img);
            }
        }
        if (holder instanceof GridViewHolder) {
            // Every recycled grid cell empties Glide's entire memory cache, not only the images of
            // that cell.
            Glide.get(mContext).clearMemory();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}

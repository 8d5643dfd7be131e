/*
 * Shows one page's configured pictures in a RecyclerView driven by a TV remote. Each item loads
 * its picture from the ConfigVO list and reveals a highlight image while focused. On click it
 * starts an activity or stores preferences, depending on the item's kind. Because getItemViewType
 * returns the position, onCreateViewHolder receives each position as its viewType and uses it with
 * spanCount to point the first row's up focus at the page tab. Glide decodes as RGB_565 without
 * its memory cache, and the recycle and memory callbacks empty Glide's memory cache.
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

public class ImageConfigAdapter extends RecyclerView.Adapter implements ComponentCallbacks2 {
    /**
     * Items per row; decides which viewTypes (that is, positions) onCreateViewHolder treats as the
     * top row. It stays 1 when the constructor without spanCount is used.
     */
    private int spanCount = 1;//行列数
    private Context mContext;
    /**
     * Sent to focusCallback whenever any item gains focus, so the listener learns which page is
     * focused, not which item.
     */
    private int pageIndex;//页号
    private ConfigVO configVO;//给力模型
    /**
     * Added to HomePageActivity.TAB_ID to form the id that top-row items move to on D-pad up; for
     * example, pageNum 2 gives TAB_ID + 2.
     */
    private int pageNum; //页号
    /**
     * May remain null (second constructor); focus changes then only toggle the highlight.
     */
    private ConfigAdapter.OnItemFocusListener focusCallback;
    /**
     * Receives the entityId of an apk_type item after its preferences are saved; when null, that
     * notice is skipped.
     */
    private AppSelectionListener clickCallback;
    private String gradeCode;
    private String stageCode;


    ImageConfigAdapter(Context mContext, int pageIndex, ConfigVO configVO, int spanCount, int pageNum, ConfigAdapter.OnItemFocusListener focusCallback, String gradeCode, String stageCode, AppSelectionListener clickCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.configVO = configVO;
        this.spanCount = spanCount;
        this.pageNum = pageNum;
        this.focusCallback = focusCallback;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickCallback = clickCallback;
    }

    /**
     * Leaves focusCallback null, so focus changes are not forwarded to anyone.
     */
    ImageConfigAdapter(Context mContext, int pageIndex, ConfigVO configVO, int spanCount, int pageNum, String gradeCode, String stageCode, AppSelectionListener clickCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.configVO = configVO;
        this.spanCount = spanCount;
        this.pageNum = pageNum;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickCallback = clickCallback;
    }

    /**
     * Leaves spanCount at 1, so only position 0 gets the up-focus target.
     */
    ImageConfigAdapter(Context mContext, int pageIndex, ConfigVO configVO, int pageNum, ConfigAdapter.OnItemFocusListener focusCallback, String gradeCode, String stageCode, AppSelectionListener clickCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.configVO = configVO;
        this.pageNum = pageNum;
        this.focusCallback = focusCallback;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickCallback = clickCallback;
    }

    /**
     * 创建view ，并通过xml或java解析代码的画面
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_imageview_3_n, parent, false);
        final ImageViewHolder viewHolder = new ImageViewHolder(view);
        // Set once per holder, because it reads only the holder and adapter fields, never the
        // position.
        viewHolder.frameLayout.get().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The image view serves as a focus highlight: shown while focused, INVISIBLE
                // otherwise, which keeps its layout space so nothing shifts.
                if (b) {
                    viewHolder.image.get().setVisibility(View.VISIBLE);
                    if (focusCallback != null) {
                        focusCallback.onItemFocused(pageIndex);
                    }
                } else {
                    viewHolder.image.get().setVisibility(View.INVISIBLE);
                }
            }
        });
        Log.d("TAGpageNum", pageNum + "");
        // viewType equals the adapter position here, so comparing it with spanCount picks the top
        // row. For example, with spanCount 3, positions 0, 1 and 2 send up focus to the tab, while
        // position 3 keeps the default focus search.
        switch (spanCount) {
            case 2:
                if (viewType < 2) {
                    viewHolder.frameLayout.get().setNextFocusUpId(this.pageNum + HomePageActivity.TAB_ID);
                }
                break;
            case 3:
                if (viewType < 3) {
                    viewHolder.frameLayout.get().setNextFocusUpId(this.pageNum + HomePageActivity.TAB_ID);
                }
                break;
            // Any spanCount other than 2 or 3, including the default 1, treats only position 0 as
            // the top row.
            default:
                if (viewType == 0) {
                    viewHolder.frameLayout.get().setNextFocusUpId(this.pageNum + HomePageActivity.TAB_ID);
                }
                break;
        }

        return viewHolder;
    }

    /**
     * 绑定数据的处理，包括逻辑处理 及点击事件等
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageViewHolder viewHolder = (ImageViewHolder) holder;
        // Each bind attaches a new listener that holds this position, replacing the earlier one.
        viewHolder.frameLayout.get().setOnClickListener(new ImageClickListener(position));
        // RGB_565 takes two bytes per pixel instead of four. skipMemoryCache keeps the decoded
        // image out of Glide's memory cache while the disk cache still stores it, so a rebind
        // decodes again from disk.
        Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .load(configVO.getLists().get(position).getPicture())
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                showImage(resource, transition);
            }

            public void showImage(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                viewHolder.image2.get().setImageDrawable(resource);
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

    /**
     * 数据数量
     */
    @Override
    public int getItemCount() {
        // A null list and an empty list both yield zero items, so the page shows nothing.
        if (null != configVO.getLists() && 0 != configVO.getLists().size()) {
            return configVO.getLists().size();
        }
        return 0;
    }

    /**
     * 点击事件
     */
    private class ImageClickListener implements View.OnClickListener {
        /**
         * Fixed when bound; onClick looks the item up by this index in configVO's list on every
         * click.
         */
        private int position;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.d("TAGEntityId", configVO.getLists().get(position).getEntityId() + "|");
            // Dispatches on the item's kind string; the first matching branch runs, and a kind
            // that matches none makes the click do nothing.
            if (configVO.getLists().get(position).getKind().equals("ad_pic")) {
                Intent intentad = new Intent(mContext, ADActivity.class);
                intentad.putExtra("relationPic", configVO.getLists().get(position).getRelationalpic());
                mContext.startActivity(intentad);
            } else if (configVO.getLists().get(position).getKind().equals("ztid")) {
                Intent intent = new Intent(mContext, LayerPageActivity.class);
                intent.putExtra("ztid", configVO.getLists().get(position).getEntityId());
                intent.putExtra("otherApkType", configVO.getLists().get(position).getLinkrule());
                intent.putExtra("gradeCode", gradeCode);
                intent.putExtra("stageCode", stageCode);
                mContext.startActivity(intent);
            } else if (configVO.getLists().get(position).getKind().equals("tree_wz")) {
                Intent intent = new Intent(mContext, CompositionSortActivity.class);
                intent.putExtra("type", configVO.getLists().get(position).getLinkrule());
                intent.putExtra("path", configVO.getLists().get(position).getEntityId());
                mContext.startActivity(intent);
            } else if (configVO.getLists().get(position).getKind().equals("activity")) {
                Intent intent = new Intent(mContext, TurnActivity.class);
                mContext.startActivity(intent);
            } else if (configVO.getLists().get(position).getKind().equals("apk_type")) {
                // apk_type starts no activity. It saves the entityId and resets historyPage to 0.
                // It then stores the grade on TV terminals, or the subject otherwise, under
                // app_version_code_center, and finally notifies clickCallback.
                PreferenceStore.put(mContext, "apk_type", configVO.getLists().get(position).getEntityId());
                PreferenceStore.put(mContext, "historyPage", 0);
                if ("TV".equals(DeviceInfo.getTerminalType(mContext))) {
                    PreferenceStore.put(mContext, "app_version_code_center", configVO.getLists().get(position).getEntity_grade());
                } else {
                    PreferenceStore.put(mContext, "app_version_code_center", configVO.getLists().get(position).getEntity_subject());
                }
                if (clickCallback != null)
                    clickCallback.onApkTypeSelected(configVO.getLists().get(position).getEntityId());
            } else if (configVO.getLists().get(position).getKind().equals("videoid")) {
                Intent intentad = new Intent(mContext, AuthPageActivity.class);
                boolean is_free = false;
                // A getIs_free() value of 0 is sent as IS_FREE true; any other value sends false.
                if (configVO.getLists().get(position).getIs_free() == 0) {
                    is_free = true;
                }
                intentad.putExtra("videoid", configVO.getLists().get(position).getEntityId());
                intentad.putExtra("gradeid", configVO.getLists().get(position).getEntity_grade());
                intentad.putExtra("IS_FREE", is_free);
                // packageName is read from preferences, falling back to an empty string when none
                // is stored.
                intentad.putExtra("packageName", (String) PreferenceStore.get(mContext, "packageName", ""));
                intentad.putExtra("orderFrom", "ztConfigPage");
                intentad.putExtra("gradeCode", gradeCode);
                intentad.putExtra("stageCode", stageCode);
                intentad.putExtra("xiaomi_media_name",configVO.getLists().get(position).getTitle());
                mContext.startActivity(intentad);
            }
        }
    }

    /**
     * GC
     */
    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden, the whole Glide memory cache is dropped first. The level is still
        // passed on, so Glide trims its caches and pools as well.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(mContext).clearMemory();
        }
        Glide.get(mContext).trimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        Glide.get(mContext).clearMemory();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        boolean isImageViewHolder = holder instanceof ImageViewHolder;
        if (isImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            ImageView imageView = imageViewHolder.image.get();
            ImageView image2View = imageViewHolder.image2.get();
            // Clearing the views lets Glide cancel loads and release images tied to them before
            // the holder is reused.
            if (imageView != null) {
                Glide.with(mContext).clear(imageView);
                Glide.with(mContext).clear(image2View);
            }
        }
        if (isImageViewHolder) {
            // Every recycled holder also empties Glide's entire memory cache, not just the images
            // of this item.
            Glide.get(mContext).clearMemory();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * view holder 创建
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are children of itemView, which the holder keeps strongly, so the soft
         * references do not lose them while the holder lives.
         */
        SoftReference<ImageView> image, image2;
        SoftReference<FrameLayout> frameLayout;

        ImageViewHolder(View itemView) {
            super(itemView);
            // From item_imageview_3_n: frameLayout takes focus and clicks, image is the focus
            // highlight, and image2 shows the picture.
            frameLayout = new SoftReference<>((FrameLayout) itemView.findViewById(R.id.frameLayout));
            image = new SoftReference<>((ImageView) itemView.findViewById(R.id.image));
            image2 = new SoftReference<>((ImageView) itemView.findViewById(R.id.image2));
        }
    }
}

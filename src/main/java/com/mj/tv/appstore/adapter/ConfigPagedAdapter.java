/*
 * Binds every entry of a ConfigVO's list to a cell of a paged TV RecyclerView, with position p
 * mapped to list item p. getItemViewType returns the position, so onCreateViewHolder receives each
 * position as its viewType and uses it with columns to point first-row cells up to the page's tab.
 * onBindViewHolder attaches an ItemClickListener for the position and loads the picture through
 * Glide, sizing the highlight image to the picture plus 16 pixels. ItemClickListener chooses an
 * activity or a preference update by the item's kind, and the memory callbacks and onViewRecycled
 * clear Glide's caches.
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

public class ConfigPagedAdapter extends RecyclerView.Adapter implements ComponentCallbacks2 {
    private ConfigVO config;
    /**
     * columns stays 1 when the third constructor is used. Values 2 and 3 get their own up-focus
     * rule, and any other value is treated like 1.
     */
    private int pageNum, pageIndex, columns = 1;
    private Context mContext;
    private ConfigAdapter.OnItemFocusListener focusListener;
    private String gradeCode, stageCode;
    private AppSelectionListener clickCallback;

    /**
     * The only constructor that sets both columns and a focus listener.
     */
    ConfigPagedAdapter(Context mContext, int pageIndex, ConfigVO config, int columns, int pageNum, ConfigAdapter.OnItemFocusListener listener
            , String gradeCode, String stageCode, AppSelectionListener clickCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.config = config;
        this.columns = columns;
        this.pageNum = pageNum;
        focusListener = listener;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickCallback = clickCallback;
    }

    /**
     * This constructor leaves focusListener null, so focusing an item reports nothing.
     */
    ConfigPagedAdapter(Context mContext, int pageIndex, ConfigVO config, int columns, int pageNum,
                       String gradeCode, String stageCode, AppSelectionListener clickCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.config = config;
        this.columns = columns;
        this.pageNum = pageNum;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickCallback = clickCallback;
    }

    /**
     * Leaves columns at 1, so only position 0 gets an up-focus target.
     */
    ConfigPagedAdapter(Context mContext, int pageIndex, ConfigVO config, int pageNum, ConfigAdapter.OnItemFocusListener listener
            , String gradeCode, String stageCode, AppSelectionListener clickCallback) {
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The layout must contain the frameLayout, image and image2 ids that PagedViewHolder looks
        // up.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_imageview_1_11, parent, false);
        final PagedViewHolder viewHolder = new PagedViewHolder(view);
        viewHolder.frameLayout.get().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Shows the highlight on focus and reports pageIndex, which is the same for
                    // every cell of this adapter.
                    viewHolder.image.get().setVisibility(View.VISIBLE);

                    if (focusListener != null) {
                        focusListener.onItemFocused(pageIndex);
                    }
                } else {
                    // INVISIBLE keeps the highlight's space in the layout, so the cell does not
                    // change size when focus leaves.
                    viewHolder.image.get().setVisibility(View.INVISIBLE);
                }
            }
        });

        // Logs pageNum once per created holder.
        Log.d("TAGpageNum",pageNum+"");

        // 焦点向上处理
        switch (columns) {
            case 2:
                if (viewType < 2) {
                    viewHolder.frameLayout.get().setNextFocusUpId(HomePageActivity.TAB_ID + pageNum);
                }
                break;
            case 3:
                if (viewType < 3) {
                    viewHolder.frameLayout.get().setNextFocusUpId(HomePageActivity.TAB_ID + pageNum);
                }
                break;
            default:
                if (viewType == 0) {
                    viewHolder.frameLayout.get().setNextFocusUpId(HomePageActivity.TAB_ID + pageNum);
                }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PagedViewHolder viewHolder = (PagedViewHolder) holder;
        // Each bind sets a new listener that carries this position.
        viewHolder.frameLayout.get().setOnClickListener(new ItemClickListener(position));

        //加载图片
        Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .load(config.getLists().get(position).getPicture()).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget() {
            public void showDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Minimum and maximum are set to the same values to fix the highlight's bounds, so
                // a 300x200 picture gives the highlight image 316x216.
                viewHolder.image.get().setMinimumHeight(resource.getIntrinsicHeight() + 16);
                viewHolder.image.get().setMaxHeight(resource.getIntrinsicHeight() + 16);
                viewHolder.image.get().setMaxWidth(resource.getIntrinsicWidth() + 16);
                viewHolder.image.get().setMinimumWidth(resource.getIntrinsicWidth() + 16);
                // The picture goes into secondImage, and image serves as the focus highlight
                // around it.
                viewHolder.secondImage.get().setImageDrawable(resource);
            }

            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                // The cast holds because asDrawable() was requested on the raw SimpleTarget.
                showDrawable((Drawable) resource, transition);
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
        // A null or empty list gives 0 cells, and otherwise every entry gets a cell.
        if (config.getLists() != null && config.getLists().size() != 0) {
            return config.getLists().size();
        } else {
            return 0;
        }
    }


    /**
     * Holds the cell's views through SoftReferences, whose referents are read with get() at each
     * use.
     */
    private class PagedViewHolder extends RecyclerView.ViewHolder {
        SoftReference<FrameLayout> frameLayout;
        SoftReference<ImageView> image, secondImage;

        PagedViewHolder(View itemView) {
            super(itemView);
            frameLayout = new SoftReference<FrameLayout>((FrameLayout) itemView.findViewById(R.id.frameLayout));
            image = new SoftReference<ImageView>((ImageView) itemView.findViewById(R.id.image));
            secondImage = new SoftReference<ImageView>((ImageView) itemView.findViewById(R.id.image2));
        }
    }


    /**
     * Keeps the position fixed at bind time and looks up that list entry on each click.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Logs the clicked entity id, followed by a "|" marker.
            Log.d("TAGEntityId",config.getLists().get(position).getEntityId()+"|");
            //广告图片的跳转
            if (config.getLists().get(position).getKind().equals("ad_pic")) {
                Intent intent = new Intent(mContext, ADActivity.class);
                intent.putExtra("relationPic", config.getLists().get(position).getRelationalpic());
                mContext.startActivity(intent);
            } else if (config.getLists().get(position).getKind().equals("ztid")) {
                Intent intent = new Intent(mContext, LayerPageActivity.class);
                intent.putExtra("ztid", config.getLists().get(position).getEntityId());
                intent.putExtra("otherApkType", config.getLists().get(position).getLinkrule());
                intent.putExtra("gradeCode", gradeCode);
                intent.putExtra("stageCode", stageCode);
                mContext.startActivity(intent);
            } else if (config.getLists().get(position).getKind().equals("tree_wz")) {
                Intent intent = new Intent(mContext, CompositionSortActivity.class);
                intent.putExtra("type", config.getLists().get(position).getLinkrule());
                intent.putExtra("path", config.getLists().get(position).getEntityId());
                mContext.startActivity(intent);
            } else if (config.getLists().get(position).getKind().equals("activity")) {
                Intent intent = new Intent(mContext, TurnActivity.class);
                mContext.startActivity(intent);
            } else if (config.getLists().get(position).getKind().equals("apk_type")) {
                // Saves the entity id, resets historyPage to 1, and saves the grade on TV
                // terminals or the subject otherwise. It then informs clickCallback if one is set.
                PreferenceStore.put(mContext, "apk_type", config.getLists().get(position).getEntityId());
                PreferenceStore.put(mContext, "historyPage", 1);
                if ("TV".equals(DeviceInfo.getTerminalType(mContext))) {
                    PreferenceStore.put(mContext, "app_version_code_center", config.getLists().get(position).getEntity_grade());
                } else {
                    PreferenceStore.put(mContext, "app_version_code_center", config.getLists().get(position).getEntity_subject());
                }
                if (clickCallback != null) {
                    clickCallback.onApkTypeSelected(config.getLists().get(position).getEntityId());
                }
            } else if (config.getLists().get(position).getKind().equals("videoid")) {
                Intent intent = new Intent(mContext, AuthPageActivity.class);
                // An is_free value of 0 means free, so IS_FREE is true only for 0.
                boolean isFree = (config.getLists().get(position).getIs_free() == 0) ? true : false;
                intent.putExtra("videoid", config.getLists().get(position).getEntityId());
                intent.putExtra("gradeid", config.getLists().get(position).getEntity_grade());
                intent.putExtra("IS_FREE", isFree);
                // The package name is read from preferences, with "" as the default.
                intent.putExtra("packageName", (String) PreferenceStore.get(mContext, "packageName", ""));
                intent.putExtra("orderFrom", "ztConfigPage");
                intent.putExtra("gradeCode", gradeCode);
                intent.putExtra("stageCode", stageCode);
                intent.putExtra("xiaomi_media_name", config.getLists().get(position).getTitle());
                mContext.startActivity(intent);
            }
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
        // Cancels Glide loads on both image views, but only while image's referent is still
        // present.
        if (holder instanceof PagedViewHolder) {
            ImageView img = ((PagedViewHolder) holder).image.get();
            ImageView imageView = ((PagedViewHolder) holder).secondImage.get();
            if (img != null) {
                Glide.with(mContext).clear(img);
                Glide.with(mContext).clear(imageView);
            }
        }
        if (holder instanceof PagedViewHolder) {
            // Every recycled cell empties Glide's entire memory cache.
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

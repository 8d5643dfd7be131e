/*
 * Shows a page of tool buttons in a RecyclerView driven by a TV remote. Each item shows its
 * default button image, switches to the focused image while focused, and on click starts the
 * activity that matches its kind. Because getItemViewType returns the position, onCreateViewHolder
 * receives each position as its viewType and uses it with spanCount to route D-pad up from the
 * first row to the page tab. Focus gains are reported to toolCallback with the item position.
 * Glide loads every image as RGB_565, and the recycle and memory callbacks clear Glide's memory
 * cache.
 */
package com.mj.tv.appstore.adapter;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.ADActivity;
import com.mj.tv.appstore.activity.AuthPageActivity;
import com.mj.tv.appstore.activity.CompositionSortActivity;
import com.mj.tv.appstore.activity.CompositionSortFlzwActivity;
import com.mj.tv.appstore.activity.FillWordActivity;
import com.mj.tv.appstore.activity.HomePageActivity;
import com.mj.tv.appstore.activity.LayerPageActivity;
import com.mj.tv.appstore.activity.SelectBookActivity;
import com.mj.tv.appstore.activity.TurnActivity;
import com.mj.tv.appstore.callback.RowCallback;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.ConfigVO;

import java.lang.ref.SoftReference;

public class ToolConfigAdapter extends RecyclerView.Adapter implements ComponentCallbacks2 {
    /**
     * Items per row; decides which positions onCreateViewHolder treats as the top row. It remains
     * 1 with the constructor that lacks it.
     */
    private int spanCount = 1;//行列数
    private Context mContext;
    private int pageIndex;//页号
    private ConfigVO configVO;//给力模型
    /**
     * Offset added to HomePageActivity.TAB_ID to give the up-focus target of top-row items; for
     * example, pageNum 4 yields TAB_ID + 4.
     */
    private int pageNum; //页号
    private ConfigAdapter.OnItemFocusListener focusCallback;
    /**
     * Receives the position of each item that gains focus; when null, focus gains are not
     * reported.
     */
    private RowCallback toolCallback;
    private String gradeCode;
    private String stageCode;


    ToolConfigAdapter(Context mContext, int pageIndex, ConfigVO configVO, int spanCount, int pageNum, ConfigAdapter.OnItemFocusListener focusCallback, String gradeCode, String stageCode, RowCallback toolCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.configVO = configVO;
        this.spanCount = spanCount;
        this.pageNum = pageNum;
        this.focusCallback = focusCallback;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.toolCallback = toolCallback;
    }

    ToolConfigAdapter(Context mContext, int pageIndex, ConfigVO configVO, int spanCount, int pageNum, String gradeCode, String stageCode, RowCallback toolCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.configVO = configVO;
        this.spanCount = spanCount;
        this.pageNum = pageNum;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.toolCallback = toolCallback;
    }

    /**
     * spanCount stays 1 with this constructor, so only position 0 is linked upward to the tab.
     */
    ToolConfigAdapter(Context mContext, int pageIndex, ConfigVO configVO, int pageNum, ConfigAdapter.OnItemFocusListener focusCallback, String gradeCode, String stageCode, RowCallback toolCallback) {
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.configVO = configVO;
        this.pageNum = pageNum;
        this.focusCallback = focusCallback;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.toolCallback = toolCallback;
    }

    /**
     * 创建view ，并通过xml或java解析代码的画面
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tool, parent, false);
        final ToolViewHolder viewHolder = new ToolViewHolder(view);
        // viewType is the position. With spanCount 2, positions 0 and 1 link up to the tab, and
        // position 2 keeps the default focus search.
        switch (spanCount) {
            case 2:
                if (viewType < 2) {
                    viewHolder.toolLayout.get().setNextFocusUpId(this.pageNum + HomePageActivity.TAB_ID);
                }
                break;
            case 3:
                if (viewType < 3) {
                    viewHolder.toolLayout.get().setNextFocusUpId(this.pageNum + HomePageActivity.TAB_ID);
                }
                break;
            // The default branch covers spanCount 1 and any other value: only the first item links
            // to the tab.
            default:
                if (viewType == 0) {
                    viewHolder.toolLayout.get().setNextFocusUpId(this.pageNum + HomePageActivity.TAB_ID);
                }
                break;
        }
        return viewHolder;
    }

    /**
     * 绑定数据的处理，包括逻辑处理 及点击事件等
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ToolViewHolder viewHolder = (ToolViewHolder) holder;
        // Click and focus listeners are attached at bind time because they capture the bound
        // position; each bind replaces the previous ones.
        viewHolder.toolLayout.get().setOnClickListener(new ToolClickListener(position));
        viewHolder.toolLayout.get().setFocusable(true);
        // With focusableInTouchMode set, a first tap in touch mode gives the item focus instead of
        // clicking it.
        viewHolder.toolLayout.get().setFocusableInTouchMode(true);
        // The default image is loaded first. The focus listener below reloads the same view with
        // the focused or default image, and each load into that view replaces the previous
        // request.
        Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .load(configVO.getLists().get(position).getBtn_default())
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.toolImage.get());
        viewHolder.toolLayout.get().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {
                    // Because the memory cache is skipped, every focus change decodes again from
                    // the disk cache or fetches the image anew.
                    Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                            .load(configVO.getLists().get(position).getBtn_focused())
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.toolImage.get());
                    // Only gaining focus is reported; losing focus just restores the default
                    // image.
                    if (toolCallback != null) {
                        toolCallback.onToolFocused(position);
                    }
                } else {
                    Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                            .load(configVO.getLists().get(position).getBtn_default())
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.toolImage.get());

                }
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
        // A null list and an empty list both count as zero items.
        if (null != configVO.getLists() && 0 != configVO.getLists().size()) {
            return configVO.getLists().size();
        }
        return 0;
    }

    /**
     * 点击事件
     */
    private class ToolClickListener implements View.OnClickListener {
        private int position;

        public ToolClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.d("TAGEntityId", configVO.getLists().get(position).getEntityId() + "|");
            // Kinds are tested in order, the first match wins, and an unmatched kind does nothing.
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
            } else if (configVO.getLists().get(position).getKind().equals("tool_flzw")) {
                Intent intent = new Intent(mContext, CompositionSortFlzwActivity.class);
                intent.putExtra("type", configVO.getLists().get(position).getLinkrule());
                intent.putExtra("path", configVO.getLists().get(position).getEntityId());
                mContext.startActivity(intent);
            } else if ("tool_txzy".equals(configVO.getLists().get(position).getKind()) ||
                    "tool_cxzy".equals(configVO.getLists().get(position).getKind())) {
                Intent intent = new Intent(mContext, SelectBookActivity.class);
                intent.putExtra("grade", configVO.getLists().get(position).getEntity_grade());
                mContext.startActivity(intent);
            } else if ("tool_xhzd".equals(configVO.getLists().get(position).getKind())) {
                // Three kinds share FillWordActivity and differ only in the index extra: tool_xhzd
                // sends 1, tool_cycd sends 2, tool_yhzd sends 3.
                Intent intent = new Intent(mContext, FillWordActivity.class);
                intent.putExtra("index", 1);
                mContext.startActivity(intent);
            } else if ("tool_cycd".equals(configVO.getLists().get(position).getKind())) {
                Intent intent = new Intent(mContext, FillWordActivity.class);
                intent.putExtra("index", 2);
                mContext.startActivity(intent);
            } else if ("tool_yhzd".equals(configVO.getLists().get(position).getKind())) {
                Intent intent = new Intent(mContext, FillWordActivity.class);
                intent.putExtra("index", 3);
                mContext.startActivity(intent);
            } else if (configVO.getLists().get(position).getKind().equals("activity")) {
                Intent intent = new Intent(mContext, TurnActivity.class);
                mContext.startActivity(intent);
            } else if (configVO.getLists().get(position).getKind().equals("videoid")) {
                Intent intentad = new Intent(mContext, AuthPageActivity.class);
                // IS_FREE is true only when getIs_free() returns 0.
                boolean is_free = configVO.getLists().get(position).getIs_free() == 0;
                intentad.putExtra("videoid", configVO.getLists().get(position).getEntityId());
                intentad.putExtra("gradeid", configVO.getLists().get(position).getEntity_grade());
                intentad.putExtra("IS_FREE", is_free);
                // packageName is read from preferences, defaulting to an empty string.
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
        // When the UI is hidden, the entire Glide memory cache is dropped. Every level, including
        // that one, is then forwarded to Glide's own trimming.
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
        boolean isToolViewHolder = holder instanceof ToolViewHolder;
        if (isToolViewHolder) {
            ToolViewHolder toolViewHolder = (ToolViewHolder) holder;
            ImageView toolImage = toolViewHolder.toolImage.get();
            // Clearing the view cancels its pending load and releases its image before the holder
            // is reused.
            if (toolImage != null) {
                Glide.with(mContext).clear(toolImage);
            }
        }
        if (isToolViewHolder) {
            // Each recycle then empties all of Glide's memory cache, not just this item's image.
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
    private class ToolViewHolder extends RecyclerView.ViewHolder {
        /**
         * The soft references do not free the views early, because they are children of itemView,
         * which the holder references strongly.
         */
        SoftReference<ImageView> toolImage;
        SoftReference<LinearLayout> toolLayout;

        ToolViewHolder(View itemView) {
            super(itemView);
            // item_tool uses the id frameLayout for this LinearLayout; a view of any other class
            // under that id would make this cast throw.
            toolLayout = new SoftReference<>((LinearLayout) itemView.findViewById(R.id.frameLayout));
            toolImage = new SoftReference<>((ImageView) itemView.findViewById(R.id.iv_tool));
        }
    }
}

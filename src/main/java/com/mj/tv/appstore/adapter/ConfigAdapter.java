/*
 * Shows a config page's picture tiles in a RecyclerView on TV and phone screens; tile at position
 * p shows list entry p+1, so entry 0 is never drawn here. onCreateViewHolder sizes each tile's
 * cover and focus images from screen density, terminal type and a stored channel type, and adds a
 * focus listener that enlarges the tile and reports this adapter's row index. onBindViewHolder
 * loads the entry's picture with Glide into the cover image and sets a click handler that opens a
 * screen or stores preferences, chosen by the entry's kind. Memory callbacks and view recycling
 * clear or trim Glide's memory cache.
 */
package com.mj.tv.appstore.adapter;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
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
 * Also acts as ComponentCallbacks2 so memory-pressure events can clear Glide's in-memory images.
 */
public class ConfigAdapter extends RecyclerView.Adapter implements ComponentCallbacks2{

    /**
     * Receives mIndex, the value given to the constructor, not the focused tile's position, so all
     * tiles of one adapter report the same number.
     */
    public interface OnItemFocusListener {
        void onItemFocused(int position);
    }

    private ConfigVO mData;
    private Context mContext;
    /**
     * Holds the tile's frame, its focus overlay and its cover picture from item_imageview2, each
     * behind a SoftReference.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<FrameLayout> frameView;
        private SoftReference<ImageView> focusImage;
        private SoftReference<ImageView> coverImage;
        // the picture load of the item this holder was bound to last
        private SimpleTarget<Drawable> target;

        ItemViewHolder(View itemView) {

            super(itemView);
            frameView = new SoftReference<>((FrameLayout) itemView.findViewById(R.id.frameLayout));
            focusImage = new SoftReference<>((ImageView) itemView.findViewById(R.id.image));
            coverImage = new SoftReference<>((ImageView) itemView.findViewById(R.id.image2));
        }
    }


    /**
     * Leaves onItemFocusListener null, so focus changes on these tiles notify nobody.
     */
    ConfigAdapter(Context context, int index, ConfigVO vo, int nextId, String gradeCode, String stageCode, AppSelectionListener clickListener) {
        mContext = context;
        mIndex = index;
        mData = vo;
        mNextId = nextId;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        clickSelectListener = clickListener;
    }

    /**
     * onCreateViewHolder
     * @param parent ViewGroup
     * @param viewType int
     * @return RecyclerView.ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the view to RecyclerView, which needs that to manage it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_imageview2, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(view);
        // The returned value is used as a dpi; the blocks below run in order and later ones
        // overwrite sizes set by earlier ones.
        int densityDpi = DeviceInfo.logScreenInfo(mContext);
        // Density 160 up to 239 gets 120 by 300 for both images.
        if(densityDpi >= 160 && densityDpi <240){//120
            ViewGroup.LayoutParams coverimg_Params = holder.coverImage.get().getLayoutParams();
            coverimg_Params.height = 120;
            coverimg_Params.width = 300;
            holder.coverImage.get().setLayoutParams(coverimg_Params);
            ViewGroup.LayoutParams imgParams = holder.focusImage.get().getLayoutParams();
            imgParams.height = 120;
            imgParams.width = 300;
            holder.focusImage.get().setLayoutParams(imgParams);
        }
        // Above 240 and below 480 only the height becomes 220; width keeps its layout value.
        if(densityDpi >240 && densityDpi <480){//220
            ViewGroup.LayoutParams coverimg_Params = holder.coverImage.get().getLayoutParams();
            coverimg_Params.height = 220;
            holder.coverImage.get().setLayoutParams(coverimg_Params);
            ViewGroup.LayoutParams imgParams = holder.focusImage.get().getLayoutParams();
            imgParams.height = 220;
            holder.focusImage.get().setLayoutParams(imgParams);
        }else if(densityDpi >=480){//240
            ViewGroup.LayoutParams coverimg_Params = holder.coverImage.get().getLayoutParams();
            coverimg_Params.height = 240;
            holder.coverImage.get().setLayoutParams(coverimg_Params);
            ViewGroup.LayoutParams imgParams = holder.focusImage.get().getLayoutParams();
            imgParams.height = 240;
            holder.focusImage.get().setLayoutParams(imgParams);
        }
        // Runs after the 220 block, so at exactly 320 dpi the height ends up 180 instead of 220.
        if(densityDpi ==320){//180
            ViewGroup.LayoutParams coverimg_Params = holder.coverImage.get().getLayoutParams();
            coverimg_Params.height = 180;
            holder.coverImage.get().setLayoutParams(coverimg_Params);
            ViewGroup.LayoutParams imgParams = holder.focusImage.get().getLayoutParams();
            imgParams.height = 180;
            holder.focusImage.get().setLayoutParams(imgParams);
        }
        // On a phone only the cover height is set and the focus overlay is hidden; for example at
        // 440 dpi the 220 set above becomes 175, and at 560 dpi the 240 becomes 235.
        if("PHONE".equals(DeviceInfo.getTerminalType(mContext)) && densityDpi < 530){//175
            ViewGroup.LayoutParams coverimg_Params = holder.coverImage.get().getLayoutParams();
            coverimg_Params.height = 175;
            holder.coverImage.get().setLayoutParams(coverimg_Params);
            holder.focusImage.get().setVisibility(View.GONE);
        }else if("PHONE".equals(DeviceInfo.getTerminalType(mContext)) && densityDpi >= 530){//235
            ViewGroup.LayoutParams coverimg_Params = holder.coverImage.get().getLayoutParams();
            coverimg_Params.height = 235;
            holder.coverImage.get().setLayoutParams(coverimg_Params);
            holder.focusImage.get().setVisibility(View.GONE);
        }
        // Defaults to an empty string, so with no stored channel type neither check below matches.
        String channelType = (String)PreferenceStore.getParam(mContext, "channelTypeTemp", "");
        // Overwrites the 240 height set for 480 dpi, giving these devices 120 by 300.
        if(densityDpi ==480 && channelType.contains("jmgo")){
            ViewGroup.LayoutParams coverimg_Params = holder.coverImage.get().getLayoutParams();
            coverimg_Params.height = 120;
            coverimg_Params.width = 300;
            holder.coverImage.get().setLayoutParams(coverimg_Params);
            ViewGroup.LayoutParams imgParams = holder.focusImage.get().getLayoutParams();
            imgParams.height = 120;
            imgParams.width = 300;
            holder.focusImage.get().setLayoutParams(imgParams);
        }
        // Casts to FrameLayout.LayoutParams to set gravity, so both images must sit directly in a
        // FrameLayout; they become 80 by 200 and centered.
        if(densityDpi <160&&channelType.contains("jmgo")){//修改ZtconfigPage图标显示位置
            FrameLayout.LayoutParams coverimg_Params = (FrameLayout.LayoutParams) holder.coverImage.get().getLayoutParams();
            coverimg_Params.height = 80;
            coverimg_Params.width = 200;
            coverimg_Params.gravity = Gravity.CENTER;
            holder.coverImage.get().setLayoutParams(coverimg_Params);
            FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) holder.focusImage.get().getLayoutParams();
            imgParams.height = 80;
            imgParams.width = 200;
            imgParams.gravity = Gravity.CENTER;
            holder.focusImage.get().setLayoutParams(imgParams);
        }
        // Set once per holder and reused across binds; it reads the holder's images when focus
        // changes, not when created.
        holder.frameView.get().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.focusImage.get().setVisibility(View.VISIBLE);
                    // Grows the tile by 3.5 percent; translationZ stays 1 in both branches, so
                    // only the scale changes.
                    ViewCompat.animate(v).scaleX(1.035f).scaleY(1.035f).translationZ(1F).start();
                    // Caps the overlay at the frame's current size so it can't spill past the
                    // tile.
                    holder.focusImage.get().setMaxWidth(holder.frameView.get().getWidth());
                    holder.focusImage.get().setMaxHeight(holder.frameView.get().getHeight());
                    if (onItemFocusListener != null) {
                        onItemFocusListener.onItemFocused(mIndex);
                    }
                } else {
                    // Restores normal scale and hides the overlay, so only the focused tile shows
                    // it.
                    ViewCompat.animate(v).scaleX(1F).scaleY(1F).translationZ(1F).start();
                    holder.focusImage.get().setVisibility(View.GONE);
                }
            }
        });
        return holder;
    }

    /**
     *
     * @param holder RecyclerView.ViewHolder
     * @param position int
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder comes from onCreateViewHolder, which only builds ItemViewHolder.
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Only the first tile sends up-focus to the tab, whose id is mNextId offset by
        // HomePageActivity.TAB_ID.
        if (position == 0) {
            itemHolder.frameView.get().setNextFocusUpId(mNextId + HomePageActivity.TAB_ID);
        } else {
            // Holders are reused, so without this reset a holder that once showed position 0 would
            // keep jumping to the tab.
            itemHolder.frameView.get().setNextFocusUpId(View.NO_ID);
        }

        // 16-bit decoding, no memory cache and no disk cache, so every bind fetches the picture
        // again and keeps only the drawable given to this target. A rebound holder first cancels
        // the load of its earlier item, so that picture can't land here.
        Glide.with(mContext).clear(itemHolder.target);
        // Loads the picture of entry position + 1, matching the one-entry offset used in
        // getItemCount and the click handler.
        itemHolder.target = Glide.with(mContext).asDrawable()
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .load(mData.getLists().get(position + 1).getPicture())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        applyDrawable(resource, transition);
                    }
                    public void applyDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition){
                        itemHolder.coverImage.get().setImageDrawable(resource);
                        // Setting both minimum and maximum of the overlay to the picture's own
                        // size makes the focus frame match that picture.
                        itemHolder.focusImage.get().setMinimumHeight(resource.getIntrinsicHeight());
                        itemHolder.focusImage.get().setMinimumWidth(resource.getIntrinsicWidth());
                        itemHolder.focusImage.get().setMaxHeight(resource.getIntrinsicHeight());
                        itemHolder.focusImage.get().setMaxWidth(resource.getIntrinsicWidth());
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Called when the load is cleared; the placeholder given by Glide,
                        // possibly null, replaces the cover picture.
                        itemHolder.coverImage.get().setImageDrawable(placeholder);
                    }
        });


        // position is captured at bind time, so the handler reads the entry that was bound here.
        itemHolder.frameView.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kinds are checked in order and the first match wins; any kind not listed falls
                // through to LayerPageActivity.
                if (mData.getLists().get(position+1).getKind().equals("ad_pic")) {
                    Intent intent = new Intent(mContext, ADActivity.class);
                    //使用向下顺延一个图片的相关图片
                    intent.putExtra("relationPic",mData.getLists().get(position+1).getRelationalpic());
                    mContext.startActivity(intent);
                }else if (mData.getLists().get(position+1).getKind().equals("tree_wz")) {
                    // Opens the sorted list with the entry's link rule as type and its entity id
                    // as path.
                    Intent intent = new Intent(mContext,CompositionSortActivity.class);
                    intent.putExtra("type",mData.getLists().get(position+1).getLinkrule());
                    intent.putExtra("path",mData.getLists().get(position+1).getEntityId());
                    mContext.startActivity(intent);
                }else if (mData.getLists().get(position + 1).getKind().equals("activity")) {
                    Intent intent = new Intent(mContext,TurnActivity.class);
                    mContext.startActivity(intent);
                }else if(mData.getLists().get(position+1).getKind().equals("apk_type")){
                    // Stores the entity id as the apk type and resets historyPage to 1 before the
                    // listener is told.
                    PreferenceStore.setParam(mContext, "apk_type", mData.getLists().get(position + 1).getEntityId());
                    PreferenceStore.setParam(mContext, "historyPage", 1);
                    // TV terminals store the entry's grade as the version code; any other terminal
                    // stores its subject.
                    if("TV".equals(DeviceInfo.getTerminalType(mContext))){
                        PreferenceStore.setParam(mContext,"app_version_code_center",mData.getLists().get(position+1).getEntity_grade());
                    }else{
                        PreferenceStore.setParam(mContext,"app_version_code_center",mData.getLists().get(position+1).getEntity_subject());
                    }
                    // The listener is optional; without one the preferences are still written.
                    if(clickSelectListener!=null){
                        clickSelectListener.onApkTypeSelected(mData.getLists().get(position+1).getEntityId());
                    }

                }
                else if (mData.getLists().get(position + 1).getKind().equals("videoid")) {
                    Intent intent = new Intent(mContext,AuthPageActivity.class);
                    boolean IS_FREE;
                    // An is_free value of 0 means free, so IS_FREE is true only for 0; any other
                    // number gives false.
                    if (mData.getLists().get(position + 1).getIs_free().intValue()== 0) {
                        IS_FREE = true;
                    }else {
                        IS_FREE = false;
                    }
                    intent.putExtra("videoid", mData.getLists().get(position + 1).getEntityId());
                    intent.putExtra("gradeid", mData.getLists().get(position + 1).getEntity_grade());
                    intent.putExtra("IS_FREE",IS_FREE);
                    // Package name comes from preferences, empty if never stored.
                    String authenticationPackage = (String)PreferenceStore.getParam(mContext,"packageName","");
                    intent.putExtra("packageName",authenticationPackage);
                    // Tags the order source and passes this adapter's grade and stage codes on to
                    // the auth screen.
                    intent.putExtra("orderFrom","ztConfigPage");
                    intent.putExtra("gradeCode",gradeCode);
                    intent.putExtra("stageCode",stageCode);
                    intent.putExtra("xiaomi_media_name",mData.getLists().get(position + 1).getTitle());
                    mContext.startActivity(intent);
                } else {
                    // Fallback for every other kind, opening the layer page for the entry's entity
                    // id.
                    Intent intent = new Intent(mContext, LayerPageActivity.class);
                    intent.putExtra("ztid", mData.getLists().get(position+1).getEntityId());
                    intent.putExtra("otherApkType", mData.getLists().get(position+1).getLinkrule());
                    intent.putExtra("gradeCode", gradeCode);
                    intent.putExtra("stageCode", stageCode);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * getItemCount
     * @return int
     */
    @Override
    public int getItemCount() {
        // Drops the first entry from the count; a list of 5 gives 4 tiles showing entries 1 to 4,
        // and an empty list gives 0.
        if(mData.getLists().size() != 0){
            return mData.getLists().size()-1;
        }
        return 0;
    }
    /**
     * Stays null when the first constructor is used, so the focus callback is skipped.
     */
    private OnItemFocusListener onItemFocusListener;
    /**
     * Told about apk_type clicks; may be null.
     */
    private AppSelectionListener clickSelectListener;
    /**
     * Row index of this adapter, passed unchanged to onItemFocused.
     */
    private int mIndex;
    /**
     * Base id of the tab above; TAB_ID is added to it for the first tile's up-focus.
     */
    private int mNextId;
    /**
     * Passed through to the auth and layer page screens.
     */
    private String gradeCode,stageCode;
    /**
     * Same as the other constructor but also takes the focus listener.
     */
    ConfigAdapter(Context context, int index, ConfigVO vo, int nextId, OnItemFocusListener listener, String gradeCode, String stageCode, AppSelectionListener clickSelectListener) {
        mContext = context;
        mIndex = index;
        mData = vo;
        mNextId = nextId;
        onItemFocusListener = listener;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.clickSelectListener = clickSelectListener;
    }

    /**
     * onTrimMemory
     * @param level int
     */
    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden the whole Glide memory cache is cleared first; trimMemory then
        // still runs for every level.
        if(level ==  ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN){
            Glide.get(mContext).clearMemory();
        }
        Glide.get(mContext).trimMemory(level);
    }

    /**
     * onLowMemory
     */
    @Override
    public void onLowMemory() {
        // Low memory empties Glide's memory cache entirely.
        Glide.get(mContext).clearMemory();
    }

    /**
     * onViewRecycled
     * @param holder RecyclerView.ViewHolder
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only this adapter's own holders are handled.
        boolean isItemHolder = holder instanceof ItemViewHolder;
        if(isItemHolder){
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            ImageView bgImage = itemHolder.coverImage.get();
            ImageView focusImage = itemHolder.focusImage.get();
            // The soft reference may have lost the cover image; only when it remains are both
            // images' Glide requests cleared.
            if(bgImage !=null){
                Glide.with(mContext).clear(bgImage);
                Glide.with(mContext).clear(focusImage);
            }
        }
        if(isItemHolder){
            // Every recycled tile also empties Glide's whole memory cache, not just this tile's
            // picture.
            Glide.get(mContext).clearMemory();
        }
    }

    /**
     * Only delegates to RecyclerView.Adapter; nothing is released here.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * onConfigurationChanged
     * @param newConfig Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}

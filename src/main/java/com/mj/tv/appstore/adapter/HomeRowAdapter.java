/*
 * Turns a list of ConfigVO rows into a home-page RecyclerView, building one holder per row
 * according to the row's kind string. Rows of kinds "1X4", "tools", "3XN" and any unmatched kind
 * hold a nested RecyclerView with a child adapter that receives that row's ConfigVO. Kinds "1X11",
 * "1X2", "1X1" and "2X2" are fixed image grids bound here: pictures are loaded with Glide, a focus
 * overlay is shown, focus reports are forwarded, and each cell gets an ItemClickListener that
 * routes by the Config's kind. "NN" rows are spacers whose width comes from the entityid. The
 * memory callbacks and onViewRecycled release Glide's memory cache.
 */
package com.mj.tv.appstore.adapter;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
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
import com.mj.tv.appstore.adapter.ConfigAdapter.OnItemFocusListener;
import com.mj.tv.appstore.callback.AppSelectionListener;
import com.mj.tv.appstore.callback.RowCallback;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.Config;
import com.mj.tv.appstore.pojo.ConfigVO;
import com.mj.tv.appstore.support.DeviceInfo;
import com.mj.tv.appstore.view.CenterLayoutManagerForCenter;
import com.mj.tv.appstore.view.CustomRecycleView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides adapting rows, the class serves as the RowCallback handed to each tools-row child
 * adapter. It also implements ComponentCallbacks2, so its trim and low-memory methods run only if
 * some caller registers it with a Context.
 */
public class HomeRowAdapter extends RecyclerView.Adapter implements ComponentCallbacks2, RowCallback {
    private Context mContext;
    /**
     * Row data, read by index in both onCreateViewHolder and onBindViewHolder. The constructors
     * store the caller's list reference without copying it, so later changes to that list show up
     * on the next create or bind.
     */
    private ArrayList<ConfigVO> items;
    /**
     * Offset added to HomePageActivity.TAB_ID to form the id that the first cell of each grid row
     * jumps to when focus moves up. It is also passed unchanged to every child adapter.
     */
    private int focusUpBase;
    /**
     * Receives the row position whenever a cell in a fixed grid gains focus. It stays null when
     * the six-argument constructor is used, and then every focus report is skipped.
     */
    private OnItemFocusListener focusListener;
    /**
     * Passed unchanged to the child adapters, and added as intent extras for "ztid" and "videoid"
     * clicks.
     */
    private String gradeCode, stageCode;
    /**
     * Notified by ItemClickListener when an "apk_type" cell is clicked. It is also passed to the
     * non-tools child adapters.
     */
    private AppSelectionListener selectListener;
    // Each row uses its position as view type, so holders are created per row kind
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    /**
     * Leaves focusListener null. With this constructor, no row, whether fixed or nested, reports
     * focus to a listener.
     */
    public HomeRowAdapter(Context context, ArrayList<ConfigVO> items, int focusUpBase, String gradeCode, String stageCode, AppSelectionListener selectListener) {
        this.mContext = context;
        this.items = items;
        this.focusUpBase = focusUpBase;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.selectListener = selectListener;


    }
    /**
     * Same as the constructor above, except that focus reports from the grid cells and child
     * adapters go to focusCallback.
     */
    public HomeRowAdapter(Context context, ArrayList<ConfigVO> items, int focusUpBase, OnItemFocusListener focusCallback, String gradeCode, String stageCode, AppSelectionListener selectListener) {
        this.mContext = context;
        this.items = items;
        this.focusUpBase = focusUpBase;
        this.focusListener = focusCallback;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        this.selectListener = selectListener;

    }

    /**
     * Reassigned each time a "tools" row holder is created. It therefore refers to the layout
     * manager of the most recently created tools row.
     */
    private CenterLayoutManagerForCenter toolsLayoutManager;

    /**
     * viewType equals the adapter position because getItemViewType returns the position, so
     * items.get(viewType) is the row this holder is built for. RecyclerView only reuses a holder
     * for the same view type, so a holder and its nested child adapter stay tied to the one row
     * index they were created with. The kinds are tested in order, and any kind not matched falls
     * to the last branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The child ConfigGridAdapter receives the whole ConfigVO and lays its items out in a
        // vertical list. The row's own top image is loaded later, in onBindViewHolder.
        if(items.get(viewType).getKind().equals("1X4")){
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_new_test_item2, parent, false);
            ImageRowViewHolder imageRowViewHolder = new ImageRowViewHolder(view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            ConfigGridAdapter configAdapter = new ConfigGridAdapter(mContext,viewType,items.get(viewType),focusUpBase,focusListener,gradeCode,stageCode,selectListener);
            imageRowViewHolder.recyclerView.get().setAdapter(configAdapter);
            imageRowViewHolder.recyclerView.get().setLayoutManager(layoutManager);
            return imageRowViewHolder;
        }else if(items.get(viewType).getKind().equals("NN")){
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_space, parent, false);
            return new SpacerViewHolder(view);

        }else if(items.get(viewType).getKind().equals("tools")){
            // The child adapter gets a span value of 3 and the row's ConfigVO. Unlike the other
            // nested rows, this one is not given selectListener.
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_new_tool_item, parent, false);
            ToolsViewHolder toolsRowViewHolder = new ToolsViewHolder(view);
            // This adapter passes itself as the RowCallback, so the tools row's reports land in
            // onToolFocused below.
            ToolConfigAdapter configAdapter = new ToolConfigAdapter(mContext, viewType, items.get(viewType), 3, focusUpBase,focusListener, gradeCode, stageCode,this);
            toolsRowViewHolder.recyclerView.get().setAdapter(configAdapter);
            // Replaces any earlier tools layout manager held in toolsLayoutManager.
            toolsLayoutManager = new CenterLayoutManagerForCenter(mContext, GridLayoutManager.VERTICAL, false);

            toolsRowViewHolder.recyclerView.get().setLayoutManager(toolsLayoutManager);

            return toolsRowViewHolder;
        }else if(items.get(viewType).getKind().equals("1X11")){
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_imageview_1_11, parent, false);
            return new Grid1x11ViewHolder(view);
        }else if(items.get(viewType).getKind().equals("1X2")){
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_imageview_1_2, parent, false);
            return new Grid1x2ViewHolder(view);
        }else if(items.get(viewType).getKind().equals("1X1")){
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_imageview_1_1, parent, false);
            return new SingleImageViewHolder(view);
        }else if(items.get(viewType).getKind().equals("2X2")){
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_imageview_2_2, parent, false);
            return new GridBigViewHolder(view);
        }else {
            // Fallback for "3XN" and every unmatched kind. Both reuse ToolsViewHolder because it
            // only looks up the nested RecyclerView and background ImageView by id in the inflated
            // layout.
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_new_test_item, parent, false);
            ToolsViewHolder toolsRowViewHolder = new ToolsViewHolder(view);
            switch (items.get(viewType).getKind()){
                case "3XN":

                    // Three columns in the grid. The same count is also passed to
                    // ImageConfigAdapter.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
                    ImageConfigAdapter imageConfigAdapter = new ImageConfigAdapter(mContext, viewType, items.get(viewType), 3, focusUpBase, focusListener, gradeCode, stageCode,selectListener);
                    toolsRowViewHolder.recyclerView.get().setAdapter(imageConfigAdapter);
                    toolsRowViewHolder.recyclerView.get().setLayoutManager(gridLayoutManager);
                    break;
                default:
                    // Any other kind string, including one not otherwise handled, ends up as a
                    // plain vertical list driven by ConfigAdapter2.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);

                    ConfigAdapter2 configAdapter2 = new ConfigAdapter2(mContext, viewType, items.get(viewType), focusUpBase, focusListener, gradeCode, stageCode,selectListener);
                    toolsRowViewHolder.recyclerView.get().setAdapter(configAdapter2);
                    toolsRowViewHolder.recyclerView.get().setLayoutManager(layoutManager);
                    break;
            }

            return toolsRowViewHolder;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Sets edge padding first, then binds the row by its kind. Each cast assumes the item at this
     * position still has the kind it had when its holder was created. Nested rows ("3XN" and the
     * fallback kinds) need nothing here, because their child adapters were set at creation.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only the first and last rows get a 30-pixel horizontal inset, on the left and the right
        // respectively, and the middle rows are reset to zero because holders can be rebound. With
        // a single row, position 0 is also the last one, but only the first branch runs, so that
        // row gets the left inset only.
        if(position==0){
            holder.itemView.setPadding(30, 0, 0, 0);
        }else if(position==getItemCount()-1){
            holder.itemView.setPadding(0, 0, 30, 0);
        }else{
            holder.itemView.setPadding(0, 0, 0, 0);
        }

        // This check stands apart from the else-if chain below, so a "tools" row is matched here
        // and then falls through the chain without matching anything.
        if(items.get(position).getKind().equals("tools")){
            ToolsViewHolder toolsRowViewHolder = (ToolsViewHolder)holder;
            if(toolsRowViewHolder!=null){
                // Loads the row picture into the tools background with 10-pixel rounded corners.
                // It skips Glide's memory cache, so returning to the row decodes the image again
                // from disk.
                Glide.with(mContext).asDrawable()
                        .load(items.get(position).getPicture())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                        .into(toolsRowViewHolder.toolsBackground.get());
            }

        }
        // Only the first Config's picture is shown. The list must hold at least one element, or
        // get(0) throws. RGB_565 decoding uses two bytes per pixel instead of four and drops
        // alpha.
        if(items.get(position).getKind().equals("1X4")) {
            final ImageRowViewHolder imageRowHolder = (ImageRowViewHolder) holder;
            Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                    .load(items.get(position).getLists().get(0).getPicture())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            showDrawable(resource, transition);
                        }

                        // Called only from onResourceReady. It puts the decoded drawable straight
                        // into the holder's image view.
                        public void showDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            imageRowHolder.image.get().setImageDrawable(resource);


                        }
                    });
        } else if(items.get(position).getKind().equals("NN")){
            // The trailing "|" in the log marks the end of the value, so an empty or space-padded
            // entityid is visible.
            Log.d("TAGEntityid",items.get(position).getEntityid()+"|");
            LinearLayout linearLayout=((SpacerViewHolder) holder).spacer.get();
            // The entityid must be a decimal integer giving the spacer width in pixels; for
            // example, "40" gives a 40-pixel-wide, 0-high spacer. A non-numeric value makes
            // parseInt throw NumberFormatException.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(Integer.parseInt(items.get(position).getEntityid()), 0));

        }else if(items.get(position).getKind().equals("1X11")){
            List<Config> lists=items.get(position).getLists();
            // Needs at least two Configs, one for each frame. With fewer, nothing is bound, and
            // the holder keeps whatever images and listeners it had before.
            if(lists!=null&&lists.size()>=2){
                final Grid1x11ViewHolder grid1x11ViewHolder= (Grid1x11ViewHolder)holder;
                if(grid1x11ViewHolder!=null){
                    Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                            .load(lists.get(0).getPicture())
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(grid1x11ViewHolder.image2);
                    Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                            .load(lists.get(1).getPicture())
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(grid1x11ViewHolder.image4);
                    // The overlay image1 is shown only while frame1 has focus. Each focus gain
                    // reports the row position, not the cell index, so both frames in this row
                    // report the same number.
                    grid1x11ViewHolder.frame1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                grid1x11ViewHolder.image1.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                grid1x11ViewHolder.image1.setVisibility(View.GONE);
                            }
                        }
                    });
                    grid1x11ViewHolder.frame2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                grid1x11ViewHolder.image3.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                grid1x11ViewHolder.image3.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Only the first frame gets an explicit up target. For example, with
                    // focusUpBase 2 it is the view whose id is HomePageActivity.TAB_ID + 2.
                    grid1x11ViewHolder.frame1.setNextFocusUpId(focusUpBase+HomePageActivity.TAB_ID);
                    // Each frame opens the Config at the matching list index, so frame1 opens
                    // lists[0] and frame2 opens lists[1].
                    grid1x11ViewHolder.frame1.setOnClickListener(new ItemClickListener(lists.get(0)));
                    grid1x11ViewHolder.frame2.setOnClickListener(new ItemClickListener(lists.get(1)));
                }
            }
        }else if(items.get(position).getKind().equals("1X2")){
            List<Config> lists=items.get(position).getLists();
            // Needs at least three Configs, for frames 1 to 3. The pictures go into the
            // even-numbered images, and the odd-numbered images act as the focus overlays.
            if(lists!=null&&lists.size()>=3){
                final Grid1x2ViewHolder grid1x2ViewHolder= (Grid1x2ViewHolder)holder;
                if(grid1x2ViewHolder!=null){
                    loadPicture(lists.get(0).getPicture(), grid1x2ViewHolder.image2);
                    loadPicture(lists.get(1).getPicture(), grid1x2ViewHolder.image4);
                    loadPicture(lists.get(2).getPicture(), grid1x2ViewHolder.image6);
                    grid1x2ViewHolder.frame1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                grid1x2ViewHolder.image1.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                grid1x2ViewHolder.image1.setVisibility(View.GONE);
                            }
                        }
                    });
                    grid1x2ViewHolder.frame2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                grid1x2ViewHolder.image3.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                grid1x2ViewHolder.image3.setVisibility(View.GONE);
                            }
                        }
                    });
                    grid1x2ViewHolder.frame3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                grid1x2ViewHolder.image5.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                grid1x2ViewHolder.image5.setVisibility(View.GONE);
                            }
                        }
                    });
                    // As in the other grids, only frame1 is wired to the tab strip above.
                    grid1x2ViewHolder.frame1.setNextFocusUpId(focusUpBase+HomePageActivity.TAB_ID);
                    grid1x2ViewHolder.frame1.setOnClickListener(new ItemClickListener(lists.get(0)));
                    grid1x2ViewHolder.frame2.setOnClickListener(new ItemClickListener(lists.get(1)));
                    grid1x2ViewHolder.frame3.setOnClickListener(new ItemClickListener(lists.get(2)));
                }
            }
        }else if(items.get(position).getKind().equals("1X1")){
            List<Config> lists=items.get(position).getLists();
            // A single cell: image1 is the focus overlay and image2 shows the picture from
            // lists[0].
            if(lists!=null&&lists.size()>=1){
                final SingleImageViewHolder singleImageViewHolder= (SingleImageViewHolder)holder;
                if(singleImageViewHolder!=null){
                    singleImageViewHolder.frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                singleImageViewHolder.image1.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                singleImageViewHolder.image1.setVisibility(View.GONE);
                            }
                        }
                    });
                    loadPicture(lists.get(0).getPicture(), singleImageViewHolder.image2);
                    singleImageViewHolder.frame.setOnClickListener(new ItemClickListener(lists.get(0)));
                }
            }
        }else if(items.get(position).getKind().equals("2X2")){
            List<Config> lists=items.get(position).getLists();
            // Needs at least four Configs. Images 2, 4, 6 and 8 show the pictures for frames 1 to
            // 4, and images 1, 3, 5 and 7 are their focus overlays.
            if(lists!=null&&lists.size()>=4){
                final GridBigViewHolder gridBigViewHolder= (GridBigViewHolder)holder;
                if(gridBigViewHolder!=null){
                    loadPicture(lists.get(0).getPicture(), gridBigViewHolder.image2);
                    loadPicture(lists.get(1).getPicture(), gridBigViewHolder.image4);
                    loadPicture(lists.get(2).getPicture(), gridBigViewHolder.image6);
                    loadPicture(lists.get(3).getPicture(), gridBigViewHolder.image8);
                    gridBigViewHolder.frame1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                gridBigViewHolder.image1.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                gridBigViewHolder.image1.setVisibility(View.GONE);
                            }
                        }
                    });
                    gridBigViewHolder.frame2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                gridBigViewHolder.image3.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                gridBigViewHolder.image3.setVisibility(View.GONE);
                            }
                        }
                    });
                    gridBigViewHolder.frame3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                gridBigViewHolder.image5.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                gridBigViewHolder.image5.setVisibility(View.GONE);
                            }
                        }
                    });
                    gridBigViewHolder.frame4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                gridBigViewHolder.image7.setVisibility(View.VISIBLE);
                                if(focusListener!=null){
                                    focusListener.onItemFocused(position);
                                }
                            }else{
                                gridBigViewHolder.image7.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Only frame1 gets the up target; frames 2 to 4 use the default focus search.
                    gridBigViewHolder.frame1.setNextFocusUpId(focusUpBase+HomePageActivity.TAB_ID);
                    gridBigViewHolder.frame1.setOnClickListener(new ItemClickListener(lists.get(0)));
                    gridBigViewHolder.frame2.setOnClickListener(new ItemClickListener(lists.get(1)));
                    gridBigViewHolder.frame3.setOnClickListener(new ItemClickListener(lists.get(2)));
                    gridBigViewHolder.frame4.setOnClickListener(new ItemClickListener(lists.get(3)));
                }
            }
        }
    }
    /**
     * Shared loader for the fixed grids. It decodes as RGB_565 and bypasses the memory cache, so
     * each bind reads the image from the disk cache or the network.
     */
    private void loadPicture(String url,ImageView imageView){
        Glide.with(mContext).asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }
    /**
     * Both branches give the size of items. An empty list yields 0 and a null list throws.
     */
    @Override
    public int getItemCount() {
        if(items.size() != 0){
            return items.size();
        }else{
            return 0;
        }

    }


    /**
     * When the UI is hidden, the whole Glide memory cache is dropped first. Then, for every level,
     * Glide trims its caches as it sees fit for that level.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(mContext).clearMemory();
        }
        Glide.get(mContext).trimMemory(level);
    }

    /**
     * Drops all images that Glide holds in memory.
     */
    @Override
    public void onLowMemory() {
        Glide.get(mContext).clearMemory();
    }

    /**
     * Runs on the main thread, which Glide requires for clearMemory. For "1X4" holders it first
     * cancels the image request and releases the bitmap, checking the SoftReference so that a
     * collected view is skipped.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof ImageRowViewHolder){
            final ImageRowViewHolder imageRowHolder = (ImageRowViewHolder) holder;
            SoftReference<ImageView> imageViewSoftReference=imageRowHolder.image;
            if(imageViewSoftReference!=null&&imageViewSoftReference.get()!=null){
                Glide.with(mContext.getApplicationContext()).clear(imageViewSoftReference.get());
            }
        }
        // Clears the whole Glide memory cache on every recycle, whatever the holder type,
        // including spacers and tool rows.
        Glide.get(mContext.getApplicationContext()).clearMemory();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

    }

    /**
     * Holds its views through SoftReference. Callers dereference with get(), which returns null
     * once the referent has been collected.
     */
    class ToolsViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<CustomRecycleView> recyclerView;
        private SoftReference<ImageView> toolsBackground;

        ToolsViewHolder(View view) {
            super(view);
            recyclerView=new SoftReference<CustomRecycleView>((CustomRecycleView) view.findViewById(R.id.fragment_wm_home_recyclerview));
            toolsBackground=new SoftReference<>((ImageView)view.findViewById(R.id.iv_tools_bg));
        }
    }
    /**
     * The nested list and the row's top image are both held softly. onViewRecycled reads image to
     * cancel its Glide request.
     */
    class ImageRowViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<CustomRecycleView> recyclerView;
        private SoftReference<ImageView> image;

        ImageRowViewHolder(View view) {
            super(view);
            recyclerView = new SoftReference<CustomRecycleView>((CustomRecycleView) view.findViewById(R.id.fragment_wm_home_recyclerview));
            image = new SoftReference<>((ImageView) view.findViewById(R.id.image));

        }
    }
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }

    }
    /**
     * Wraps the LinearLayout whose layout params are replaced at bind time to set the spacer
     * width.
     */
    class SpacerViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<LinearLayout> spacer;

        public SpacerViewHolder(View itemView) {
            super(itemView);
            this.spacer =new SoftReference<LinearLayout>((LinearLayout) itemView.findViewById(R.id.spacer));
        }
    }
    /**
     * linContent is looked up but not used by the bind code. The frames receive focus and clicks,
     * while the images carry pictures or overlays.
     */
    class Grid1x11ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;
        private FrameLayout frame1;
        private FrameLayout frame2;
        private LinearLayout linContent;

        public Grid1x11ViewHolder(View itemView) {
            super(itemView);
            this.linContent = (LinearLayout) itemView.findViewById(R.id.lin_content);
            this.image1 = (ImageView) itemView.findViewById(R.id.image);
            this.image2 = (ImageView) itemView.findViewById(R.id.image2);
            this.image3 = (ImageView) itemView.findViewById(R.id.iv_3);
            this.image4 = (ImageView) itemView.findViewById(R.id.iv_4);
            this.frame1 = (FrameLayout) itemView.findViewById(R.id.frameLayout);
            this.frame2 = (FrameLayout) itemView.findViewById(R.id.frameLayout2);
        }
    }

    /**
     * Three frames, each paired with an overlay image (1, 3, 5) and a picture image (2, 4, 6).
     */
    class Grid1x2ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;
        private ImageView image5;
        private ImageView image6;
        private FrameLayout frame1;
        private FrameLayout frame2;
        private FrameLayout frame3;
        public Grid1x2ViewHolder(View view){
            super(view);
            this.frame1=(FrameLayout)view.findViewById(R.id.frameLayout1);
            this.frame2=(FrameLayout)view.findViewById(R.id.frameLayout2);
            this.frame3=(FrameLayout)view.findViewById(R.id.frameLayout3);

            this.image1=(ImageView)view.findViewById(R.id.image1);
            this.image2=(ImageView)view.findViewById(R.id.image2);
            this.image3=(ImageView)view.findViewById(R.id.image3);
            this.image4=(ImageView)view.findViewById(R.id.image4);
            this.image5=(ImageView)view.findViewById(R.id.image5);
            this.image6=(ImageView)view.findViewById(R.id.image6);
        }
    }
    /**
     * One frame, one overlay (image1) and one picture (image2).
     */
    class SingleImageViewHolder extends RecyclerView.ViewHolder{
        private FrameLayout frame;
        private ImageView image1;
        private ImageView image2;
        public SingleImageViewHolder(View view){
            super(view);
            this.frame=(FrameLayout)view.findViewById(R.id.frameLayout);
            this.image1=(ImageView)view.findViewById(R.id.image);
            this.image2=(ImageView)view.findViewById(R.id.image2);
        }
    }
    /**
     * Four frames, each paired with an overlay image (1, 3, 5, 7) and a picture image (2, 4, 6,
     * 8).
     */
    class GridBigViewHolder extends RecyclerView.ViewHolder {
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;
        private ImageView image5;
        private ImageView image6;
        private ImageView image7;
        private ImageView image8;
        private FrameLayout frame1;
        private FrameLayout frame2;
        private FrameLayout frame3;
        private FrameLayout frame4;
        public GridBigViewHolder(View view){
            super(view);
            this.frame1=(FrameLayout)view.findViewById(R.id.frameLayout1);
            this.frame2=(FrameLayout)view.findViewById(R.id.frameLayout2);
            this.frame3=(FrameLayout)view.findViewById(R.id.frameLayout3);
            this.frame4=(FrameLayout)view.findViewById(R.id.frameLayout4);

            this.image1=(ImageView)view.findViewById(R.id.image1);
            this.image2=(ImageView)view.findViewById(R.id.image2);
            this.image3=(ImageView)view.findViewById(R.id.image3);
            this.image4=(ImageView)view.findViewById(R.id.image4);
            this.image5=(ImageView)view.findViewById(R.id.image5);
            this.image6=(ImageView)view.findViewById(R.id.image6);
            this.image7=(ImageView)view.findViewById(R.id.image7);
            this.image8=(ImageView)view.findViewById(R.id.image8);

        }
    }
    /**
     * Receives focus reports from the ToolConfigAdapter built in onCreateViewHolder. The empty
     * body means those reports stop here.
     */
    @Override
    public void onToolFocused(int position) {
    }

    /**
     * Bound to a single Config at bind time. The click outcome depends only on that Config's kind,
     * and an unmatched kind does nothing.
     */
    private class ItemClickListener implements View.OnClickListener {
        private Config config;
        public ItemClickListener(Config config){
            super();
            this.config = config;
        }
        @Override
        public void onClick(View v) {
            // Passes the related picture value to ADActivity as the "relationPic" extra.
            if (config.getKind().equals("ad_pic")) {
                Intent intent = new Intent(mContext, ADActivity.class);
                intent.putExtra("relationPic", config.getRelationalpic());
                mContext.startActivity(intent);
            } else if (config.getKind().equals("ztid")) {
                // The entity id and link rule become the "ztid" and "otherApkType" extras, along
                // with the adapter's grade and stage codes.
                Intent intent = new Intent(mContext, LayerPageActivity.class);
                intent.putExtra("ztid", config.getEntityId());
                intent.putExtra("otherApkType", config.getLinkrule());
                intent.putExtra("gradeCode", gradeCode);
                intent.putExtra("stageCode", stageCode);
                mContext.startActivity(intent);
            } else if (config.getKind().equals("tree_wz")) {
                // Here the link rule becomes "type" and the entity id becomes "path".
                Intent intent = new Intent(mContext, CompositionSortActivity.class);
                intent.putExtra("type", config.getLinkrule());
                intent.putExtra("path", config.getEntityId());
                mContext.startActivity(intent);
            } else if (config.getKind().equals("activity")) {
                Intent intent = new Intent(mContext, TurnActivity.class);
                mContext.startActivity(intent);
            } else if (config.getKind().equals("apk_type")) {
                // Starts no activity. It saves the selection to preferences and resets
                // "historyPage" to 1, and these writes happen before selectListener is told.
                PreferenceStore.put(mContext, "apk_type", config.getEntityId());
                PreferenceStore.put(mContext, "historyPage", 1);
                // The stored version code comes from the entity grade when the terminal type is
                // exactly "TV", and from the entity subject otherwise.
                if ("TV".equals(DeviceInfo.getTerminalType(mContext))) {
                    PreferenceStore.put(mContext, "app_version_code_center", config.getEntity_grade());
                } else {
                    PreferenceStore.put(mContext, "app_version_code_center", config.getEntity_subject());
                }
                // The callback runs after the preference writes, so the listener can already read
                // the new "apk_type" value.
                if(selectListener !=null){
                    selectListener.onApkTypeSelected(config.getEntityId());
                }

            }else if (config.getKind().equals("videoid")) {
                Intent intent = new Intent(mContext, AuthPageActivity.class);
                // The flag is true only when getIs_free() returns 0. For example, 0 gives IS_FREE
                // true, while 1 or any other value gives false.
                boolean is_free = false;
                if (config.getIs_free() == 0) {
                    is_free = true;
                } else {
                    is_free = false;
                }
                intent.putExtra("videoid", config.getEntityId());
                intent.putExtra("gradeid", config.getEntity_grade());
                intent.putExtra("IS_FREE",is_free);
                // Reads "packageName" from preferences, falling back to an empty string when it
                // has not been stored.
                intent.putExtra("packageName", (String) PreferenceStore.get(mContext,"packageName",""));
                intent.putExtra("orderFrom", "ztConfigPage");
                intent.putExtra("gradeCode", gradeCode);
                intent.putExtra("stageCode", stageCode);
                intent.putExtra("xiaomi_media_name", config.getTitle());
                mContext.startActivity(intent);
            }

        }

    }
}

/*
 * Feeds a RecyclerView in one of two modes: a list of image URLs, or a list of courses in which
 * entries without a title act as section headers showing their kind name. Each row gets its own
 * view type, so onCreateViewHolder receives the row's position and builds and fills the whole row
 * there. onBindViewHolder only loads pictures in image mode. Course rows open AuthPageActivity
 * when clicked, passing the video id, free flag and stored package name.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.AuthPageActivity;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.CourseResultRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录数据填充的adapter
 */
public class CatalogAdapter extends RecyclerView.Adapter {

    /**
     * Picks the data source: MODE_IMAGES reads pictures, and any other value reads courses and
     * headerIndexes.
     */
    private int mode;

    public static final int MODE_IMAGES = 0;

    private String[] pictures;
    private List<CourseResultRes> courses;
    private Context mContext;
    /**
     * Positions of courses whose title is null; filled only by the course constructor, so it stays
     * empty in image mode.
     */
    private ArrayList<Integer> headerIndexes = new ArrayList<>();

    public CatalogAdapter(Context context, int mode, List<CourseResultRes> data) {
        this.mContext = context;
        this.mode = mode;
        this.courses = data;
        // Scanned once at construction, e.g. titles [null, "A", null, "B"] give [0, 2]; later
        // changes to the list do not update it.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getTitle() == null) {
                headerIndexes.add(i);
            }
        }
    }

    /**
     * Leaves courses null and headerIndexes empty, so only the MODE_IMAGES paths have data to
     * read.
     */
    public CatalogAdapter(Context context, int mode, String[] pictures) {
        this.mContext = context;
        this.mode = mode;
        this.pictures = pictures;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        // The parameter named position is really the view type, which getItemViewType sets to the
        // adapter position, so it can index the data and pick padding directly.
        if (mode == MODE_IMAGES) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_wm_detail, parent, false);
            ImageViewHolder imageViewHolder = new ImageViewHolder(view);
            // Adds 30 px above the first image and 30 px below the last; with a single image only
            // the top padding applies, because position 0 is checked first.
            if (position == 0) {
                imageViewHolder.itemView.setPadding(0, 30, 0, 0);
            } else if (position == pictures.length - 1) {
                imageViewHolder.itemView.setPadding(0, 0, 0, 30);
            } else {
                imageViewHolder.itemView.setPadding(0, 0, 0, 0);
            }
            return imageViewHolder;
        } else {
            // Linear search of header positions; a match inflates a text row showing the course's
            // kind name instead of a title.
            for (int i = 0; i < headerIndexes.size(); i++) {
                if (position == headerIndexes.get(i)) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_wm_catalog_list_textview, parent, false);

                    CatalogViewHolder catalogViewHolder = new CatalogViewHolder(view);
                    catalogViewHolder.titleView.setText(courses.get(position).getCoursekind().getKindname());

                    // Header rows are spaced 25 px from the row above, except the first, which
                    // gets 30 px on top; the last row also gets 30 px below.
                    if (position == 0) {
                        catalogViewHolder.itemView.setPadding(0, 30, 0, 0);
                    } else if (position == courses.size() - 1) {
                        catalogViewHolder.itemView.setPadding(0, 25, 0, 30);
                    } else {
                        catalogViewHolder.itemView.setPadding(0, 25, 0, 0);
                    }
                    return catalogViewHolder;
                }
            }

            if (courses.get(position).getTitle() != null) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_wm_detail2, parent, false);
                final DetailViewHolder detailViewHolder = new DetailViewHolder(view);
                detailViewHolder.titleView.setText(courses.get(position).getTitle());
                // The listener captures position, which stays valid because this holder's view
                // type matches only this one position.
                detailViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(mContext, AuthPageActivity.class);
                        boolean isFree = false;
                        // A getIsFree() of 0 counts as free, both for the IS_FREE extra and for
                        // showing freeImage below.
                        if (courses.get(position).getIsFree() == 0) {
                            isFree = true;
                        }
                        intent.putExtra("videoid", courses.get(position).getSourceid());
                        intent.putExtra("IS_FREE", isFree);
                        // Reads the stored package name, falling back to an empty string.
                        intent.putExtra("packageName", (String) PreferenceStore.get(mContext, "packageName", ""));
                        intent.putExtra("orderFrom", "ztConfigPage");
                        mContext.startActivity(intent);

                    }
                });
                if (courses.get(position).getIsFree() == 0) {
                    detailViewHolder.freeImage.setVisibility(View.VISIBLE);
                } else {
                    detailViewHolder.freeImage.setVisibility(View.GONE);
                }
                // Same spacing rule as headers: 30 px on top for the first row, 25 px between
                // rows, and 30 px below the last.
                if (position == 0) {
                    detailViewHolder.itemView.setPadding(0, 30, 0, 0);
                } else if (position == courses.size() - 1) {
                    detailViewHolder.itemView.setPadding(0, 25, 0, 30);
                } else {
                    detailViewHolder.itemView.setPadding(0, 25, 0, 0);
                }
                return detailViewHolder;
            } else {
                return null;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so RecyclerView reuses a holder only for the same position
        // and the content set at creation stays correct.
        return position;
    }
    /**
     * 填充数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Course rows need no binding; their text, badge and listener were set in
        // onCreateViewHolder.
        if (mode == MODE_IMAGES) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            Glide.with(mContext).load(pictures[position]).into(imageViewHolder.image);
        }
    }

    @Override
    public int getItemCount() {
        // The zero checks return the same value as the length or size, so the count is simply the
        // number of entries in the active source.
        if (mode == MODE_IMAGES) {
            if (this.pictures.length == 0) {
                return 0;
            } else {
                return this.pictures.length;
            }
        } else {
            if (courses.size() == 0) {
                return 0;
            } else {
                return courses.size();
            }
        }
    }


    /**
     * 自定义ViewHolder对应不同布局文件
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    class CatalogViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        CatalogViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout container;
        private ImageView freeImage;

        DetailViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text);
            freeImage = (ImageView) itemView.findViewById(R.id.image_free);
            container = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        }
    }
}

/*
 * Adapter for one page of course tiles whose focus changes and clicks drive navigation. Each
 * position is its own view type, so onCreateViewHolder wires the click to that row's course and
 * onBindViewHolder loads its title, free badge and picture. A row with no picture becomes a kind
 * header strip instead of a tile. Focus changes report the focused row to PageSelectListener, and
 * focus on row 0 reports the page index to FirstItemFocusListener. Clicks start AuthPageActivity
 * with the course, topic and grade data as extras.
 */
package com.mj.tv.appstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.AuthPageActivity;
import com.mj.tv.appstore.pojo.Course;
import com.mj.tv.appstore.pojo.CourseResultRes;
import com.mj.tv.appstore.pojo.Ztgroup;
import com.mj.tv.appstore.support.DeviceInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter {
    /**
     * Held softly so the adapter alone does not keep the Context reachable; every use goes through
     * get().
     */
    private SoftReference<Context> contextRef;
    /**
     * Starts empty and is replaced by course.getResultRes() when a course is given, so rows come
     * straight from that object's list.
     */
    private List<CourseResultRes> courses = new ArrayList<>();
    private String gradeId;
    private Ztgroup ztgroup;
    private Course course;
    private int pagePosition;
    private FirstItemFocusListener focusListener;
    private PageSelectListener pageSelectListener;
    /**
     * Values of 1 or less versus above 1 decide whether kind header rows show their kind name.
     */
    private int layoutType = 1;
    private String gradeCode, stageCode;
    /**
     * Starts at -1, so the first call with any non-negative index counts as a change.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int selectedPosition) {
        // Only a changed value triggers a refresh, posted through a Handler on the calling
        // thread's looper so it runs on a later turn of that thread's message loop rather than
        // inside this call.
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Free flags passed on as the freearr extra; stays null when the shorter constructor is used.
     */
    private boolean[] freeFlags;

    public CourseListAdapter(Context context, String gradeId, Ztgroup ztgroup, Course course, int pagePosition, int type, PageSelectListener listener, FirstItemFocusListener itemFocusListener, String gradeCode, String stageCode) {
        this.contextRef = new SoftReference<>(context);
        this.gradeId = gradeId;
        this.ztgroup = ztgroup;
        this.course = course;
        this.pagePosition = pagePosition;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        if (course != null) {
            this.courses = course.getResultRes();
        }
        this.layoutType = type;
        this.pageSelectListener = listener;
        this.focusListener = itemFocusListener;
    }

    /**
     * Identical to the first constructor apart from also storing freearr.
     */
    public CourseListAdapter(Context context, String gradeId, Ztgroup ztgroup, Course course, int pagePosition, int type, PageSelectListener listener, FirstItemFocusListener itemFocusListener, String gradeCode, String stageCode, boolean[] freearr) {
        this.contextRef = new SoftReference<>(context);
        this.gradeId = gradeId;
        this.ztgroup = ztgroup;
        this.course = course;
        this.pagePosition = pagePosition;
        this.gradeCode = gradeCode;
        this.stageCode = stageCode;
        if (course != null) {
            this.courses = course.getResultRes();
        }
        this.layoutType = type;
        this.pageSelectListener = listener;
        this.focusListener = itemFocusListener;
        this.freeFlags = freearr;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        // Here position is the view type, equal to the adapter position via getItemViewType, so
        // the listeners below can capture it.
        View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.item_two_fragment, parent, false);
        final CourseViewHolder viewHolder = new CourseViewHolder(view);
        viewHolder.itemView.setFocusable(true);
        viewHolder.itemView.setClickable(true);
        // Gives each row a distinct view id derived from its page and position, e.g. row 2 of page 1
        // gets 2640, so a title's "down" finds its own page's rows and not a hidden page's.
        viewHolder.itemView.setId(pagePosition * 1000 + position + 1638);
        // Initial focus handling only toggles the focus mask; onBindViewHolder replaces this
        // listener.
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    viewHolder.focusMask.get().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.focusMask.get().setVisibility(View.GONE);
                }
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is built from the application context but started through the held
                // context.
                Intent intent = new Intent(contextRef.get().getApplicationContext(), AuthPageActivity.class);
                boolean isFree = false;
                // A getIsFree() of 0 is treated as free, here and for the badge in
                // onBindViewHolder.
                if (courses.get(position).getIsFree() == 0) {
                    isFree = true;
                }
                intent.putExtra("videoid", courses.get(position).getSourceid());
                intent.putExtra("gradeid",gradeId);
                intent.putExtra("ztid",ztgroup.getZhztinfoid());  //组合id
                intent.putExtra("IS_FREE", isFree);
                intent.putExtra("orderFrom", "topicsPage");
                intent.putExtra("course", course);
                intent.putExtra("gradeCode", gradeCode);
                intent.putExtra("stageCode", stageCode);

                //以下oppo需要的参数
                intent.putExtra("oppo_album_id", ztgroup.getZhztinfoid());
                // The album title is the group title followed directly by the topic title, with no
                // separator.
                intent.putExtra("oppo_album_title", ztgroup.getGroup_title() + ztgroup.getZhztinfo_title());
                intent.putExtra("oppo_poster", courses.get(position).getPictureHd());
                intent.putExtra("oppo_video_title", courses.get(position).getTitle());
                intent.putExtra("oppo_video_id", courses.get(position).getSourceid());
                // videonum is the row's index within this page's course list, the same index used
                // for the other per-course extras.
                intent.putExtra("videonum", position);
                intent.putExtra("freearr", freeFlags);
                intent.putExtra("xiaomi_media_name", courses.get(position).getTitle());
                contextRef.get().startActivity(intent);

            }
        });

        return viewHolder;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CourseViewHolder viewHolder = (CourseViewHolder) holder;
        // Focus on the kind text only writes a log entry; header rows make that text non-focusable
        // further down.
        viewHolder.kindView.get().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("aaaaaaa", "a");
            }
        });
        // Replaces the listener set at creation. Gaining focus also reports the row to
        // pageSelectListener. Row 0 hides its mask and reports pagePosition to
        // focusListener.
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (b) {
                    viewHolder.focusMask.get().setVisibility(View.VISIBLE);
                    pageSelectListener.onPageSelected(position);
                    // Both layout branches have the same net effect; in the first, showing the
                    // mask again for rows 1 and 2 repeats the line above, and rows from 3 on keep
                    // it shown.
                    if (layoutType <= 1) {
                        if (position != 0 && position < 3) {
                            viewHolder.focusMask.get().setVisibility(View.VISIBLE);
                        } else if (position == 0) {
                            viewHolder.focusMask.get().setVisibility(View.GONE);
                            focusListener.onFirstItemFocused(pagePosition);
                        }
                    } else  if (layoutType > 1) {
                        if (position == 0) {
                            viewHolder.focusMask.get().setVisibility(View.GONE);
                            focusListener.onFirstItemFocused(pagePosition);
                        } else {
                        }
                    }


                } else {
                    viewHolder.focusMask.get().setVisibility(View.GONE);

                }
            }
        });
        // 题目
        if (!TextUtils.isEmpty(courses.get(position).getTitle())) {
            // Only a non-empty title is shown; otherwise the view keeps its layout visibility,
            // which holds because a holder is never reused for another position.
            viewHolder.titleView.get().setVisibility(View.VISIBLE);
            viewHolder.titleView.get().setText(courses.get(position).getTitle());
        }

        // The badge is only ever made visible here, never hidden, so rows with getIsFree() other
        // than 0 rely on the layout's default.
        if (courses.get(position).getIsFree() == 0 && viewHolder.freeBadge != null && viewHolder.freeBadge.get() != null) {
            viewHolder.freeBadge.get().setVisibility(View.VISIBLE);
        }


        // 图
        if (!TextUtils.isEmpty(courses.get(position).getPictureHd())) {
            try {
                // HD picture first, SD as fallback. Both loads decode to RGB_565, two bytes per
                // pixel instead of four, skip the disk and memory caches so each bind fetches the
                // image again, and round the corners with a 13 px radius.
                Glide.with(contextRef.get())
                        .asDrawable()
                        .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                        .load(courses.get(position).getPictureHd())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(13)))
                        .into(viewHolder.imageView.get());

            } catch (Exception e) {
                // An exception while setting up the load is only logged with its message and the
                // URL; the row stays as laid out, without a picture.
                Log.e("twoPaFrantAdter_v2", e.getMessage() + courses.get(position).getPictureHd());
            }

        } else if (!TextUtils.isEmpty(courses.get(position).getPictureSd())) {
            try {
                Glide.with(contextRef.get())
                        .asDrawable()
                        .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                        .load(courses.get(position).getPictureSd())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(13)))
                        .into(viewHolder.imageView.get());
            } catch (Exception e) {
                Log.e("twoPaFrantAdter_v2", e.getMessage() + courses.get(position).getPictureSd());
            }

        } else {

            // With neither picture the row becomes a kind header: the tile body and focus mask are
            // hidden and only the kind text may show.
            viewHolder.rootLayout.get().setVisibility(View.GONE);
            viewHolder.focusMask.get().setVisibility(View.GONE);
            if (courses.get(position) != null) {

                // Text size is 26 on a pad and 11 otherwise, and 16 when a pad also gets 320 back
                // from DeviceInfo.logScreenInfo, since that check runs last.
                boolean isPad = DeviceInfo.isPad(contextRef.get());
                int densityDpi = DeviceInfo.logScreenInfo(contextRef.get());
                if (isPad) {
                    viewHolder.kindView.get().setTextSize(26);
                } else {
                    viewHolder.kindView.get().setTextSize(11);
                }
                if (isPad && densityDpi == 320) {
                    viewHolder.kindView.get().setTextSize(16);
                }
                // Only layout types above 1 show the kind name; the row itself stays focusable
                // while the text cannot take focus or clicks.
                if (layoutType > 1) {
                    viewHolder.kindView.get().setText(courses.get(position).getCoursekind().getKindname());
                    viewHolder.kindView.get().setVisibility(View.VISIBLE);
                    viewHolder.itemView.setFocusable(true);
                    viewHolder.itemView.setFocusableInTouchMode(false);
                    viewHolder.kindView.get().setFocusableInTouchMode(false);
                    viewHolder.kindView.get().setFocusable(false);
                    viewHolder.kindView.get().setClickable(false);

                } else {
                    viewHolder.kindView.get().setVisibility(View.GONE);
                }
                // Header rows are forced to 1000 by 50 px and made non-clickable, turning off the
                // clickability set at creation.
                viewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(1000, 50));
                viewHolder.itemView.setClickable(false);
                viewHolder.focusMask.get().setVisibility(View.GONE);
                Log.d("TAGKindname", courses.get(position).getCoursekind().getKindname() + "|");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Both branches amount to courses.size().
        if (courses.size() != 0) {
            return courses.size();
        } else {
            return 0;
        }
    }

    public void setShowFocus(boolean canShowFocus) {

    }

    private class CourseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is wrapped in a SoftReference and read through get() at every use.
         */
        private SoftReference<ImageView> imageView;
        private SoftReference<TextView> titleView;
        private SoftReference<TextView> kindView;
        private SoftReference<ImageView> focusMask;
        private SoftReference<LinearLayout> freeBadge;
        private SoftReference<RelativeLayout> rootLayout;

        CourseViewHolder(View itemView) {
            super(itemView);
            imageView = new SoftReference<>((ImageView) itemView.findViewById(R.id.item_ll_layout_iv_course_datails_img));
            titleView = new SoftReference<>((TextView) itemView.findViewById(R.id.item_ll_layout_tv_course_datails_title));
            kindView = new SoftReference<>((TextView) itemView.findViewById(R.id.text));
            focusMask = new SoftReference<>((ImageView) itemView.findViewById(R.id.view_item_course_datails_focus));
            freeBadge = new SoftReference<LinearLayout>((LinearLayout) itemView.findViewById(R.id.item_course_datails_isfree));
            rootLayout = new SoftReference<RelativeLayout>((RelativeLayout) itemView.findViewById(R.id.relativeLayout));
        }
    }


    /**
     * 第一个item获得焦点
     */
    public interface FirstItemFocusListener {
        /**
         * Receives the page index of the adapter whose row 0 gained focus.
         */
        void onFirstItemFocused(int pagePosition);
    }

    public interface PageSelectListener {
        /**
         * Receives the adapter position of the row that gained focus.
         */
        void onPageSelected(int pos);
    }

}

/*
 * Feeds topic cards to an AdapterView through the BaseAdapter path. getView reuses recycled views
 * through a TopicHolder kept in the view's tag, loads each topic's small picture with Glide, and
 * rebuilds the row of difficulty icons with renderDifficulty. setSelectedPosition stores one
 * highlighted position and redraws all rows only when that position changes. getView then gives
 * the highlighted row a white focus circle.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.pojo.TopicsRes;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
    private Context mContext;
    private List<TopicsRes> topics;
    /**
     * -1 highlights no row; any value outside 0 to count-1 has the same effect.
     */
    private int selectedPosition = -1;

    public TopicAdapter(Context mContext, List<TopicsRes> topics) {
        super();
        this.mContext = mContext;
        this.topics = topics;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Setting the current value again skips notifyDataSetChanged, so repeated calls do not
        // redraw every row.
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // topics must be non-null, since it is dereferenced directly.
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TopicHolder holder;
        // A null view means there is nothing to recycle, so a row is inflated and its child
        // lookups are cached in a TopicHolder stored as the tag; recycled views read that holder
        // back.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_gkzt_page_zt, null);
            holder = new TopicHolder();
            holder.picView = (ImageView) view.findViewById(R.id.item_home_page_v6_zt_pic_iv);
            holder.difficultyLayout = (LinearLayout) view.findViewById(R.id.item_home_page_v6_zt_pic_llayout_difficulty);
            holder.focusView = view.findViewById(R.id.view_item_home_page_v6_zt_pic_iv_focus);
            view.setTag(holder);
        } else {
            holder = (TopicHolder) view.getTag();
        }

        TopicsRes res = topics.get(position);
        // A null entry skips the picture and the icons, yet still gets the selection background
        // below.
        if (res != null) {
            if (!TextUtils.isEmpty(res.getSmall_pic())) {
                Glide.with(mContext).load(res.getSmall_pic()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).into(holder.picView);
            }
            // getDifficulty must hold an int string; a null or non-numeric value makes parseInt
            // throw NumberFormatException.
            renderDifficulty(holder.difficultyLayout, Integer.parseInt(res.getDifficulty()));
        }
        if (selectedPosition == position) {
            holder.focusView.setBackgroundResource(R.drawable.app_focus_circle_white);
        } else {
            holder.focusView.setBackgroundResource(0);
        }

        return view;
    }

    // one icon per two difficulty steps of 5 above 60; an odd step count leaves the last icon empty
    public void renderDifficulty(LinearLayout difficultyLayout, Integer difficulty) {
        difficultyLayout.removeAllViews();
        // Example: difficulty 75 gives steps 3.0, roundedSteps 3 and iconCount ceil(1.5) = 2;
        // difficulty 80 gives steps 4.0 and also two icons.
        float steps = (difficulty - 60) / 5f;
        int roundedSteps = (int) Math.ceil(steps);
        int iconCount = (int) Math.ceil(roundedSteps / 2f);
        // Difficulties 51 to 60 round to zero icons and 50 or lower to a negative count, so one
        // icon is forced, and it is drawn empty.
        if(iconCount<=0){iconCount=1;}
        ImageView[] imgviews = new ImageView[iconCount];
        for (int index = 0; index < imgviews.length; index++) {
            imgviews[index] = new ImageView(mContext);
            // Each icon gets the base id plus its index, so the icons in one row have distinct
            // ids.
            imgviews[index].setId(0x1111 + index);
            Integer width = (int) mContext.getResources().getDimension(R.dimen.w_10);
            Integer height = (int) mContext.getResources().getDimension(R.dimen.h_10);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            imgviews[index].setLayoutParams(layoutParams);
            if (roundedSteps <= 0) {
                imgviews[index].setBackgroundResource(R.drawable.icon_3_empty);
            } else {
                // Parity is tested on the unrounded float steps. For 80, 4.0 % 2 = 0, so both
                // icons are full. For 75, the result is 1.0, so the second icon is empty. For 62,
                // steps is 0.4, which gives one icon, drawn empty.
                if (steps % 2 == 0) {
                    imgviews[index].setBackgroundResource(R.drawable.icon_3_full);
                } else {
                    if (index == imgviews.length - 1)
                        imgviews[index].setBackgroundResource(R.drawable.icon_3_empty);
                    else
                        imgviews[index].setBackgroundResource(R.drawable.icon_3_full);
                }
            }
            difficultyLayout.addView(imgviews[index]);

        }
    }

    private class TopicHolder {
        private ImageView picView;
        private LinearLayout difficultyLayout;
        private View focusView;
    }
}

/*
 * Shows a horizontal row of image cards, one for each ConfigVO. getItemViewType returns the
 * position, so onCreateViewHolder receives the position as its view type and wires the click and
 * focus listeners there. onBindViewHolder only loads the card picture with Glide. A click starts
 * LayerPageActivity with the item's entity id as "ztid", and focus is handled by
 * HomeModuleAdapter.FocusScaleListener.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.LayerPageActivity;
import com.mj.tv.appstore.pojo.ConfigVO;

import java.util.ArrayList;

/**
 * @Description: One card per item, opening the layer page on click
 */

public class HomeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ConfigVO> items;
    private int pageIndex;
    private String kind;

    public HomeCardAdapter(Context mContext, int pageIndex, ArrayList<ConfigVO> items, String kind) {
        super();
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public int getItemViewType(int position) {
        // A view type per position means holders are never shared between positions, which is what
        // lets onCreateViewHolder bind listeners to a fixed item.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wm_home_page_2, parent, false);
        CardViewHolder viewHolder = new CardViewHolder(view);
        // The first card gets 40 px of left padding and the last gets 40 px of right padding. With
        // a single item, only the left branch runs.
        if (position == 0) {
            viewHolder.cardView.setPadding(40, 0, 0, 0);
        } else if (position == getItemCount() - 1) {
            viewHolder.cardView.setPadding(0, 0, 40, 0);
        }
        if (items.size() != 0) {
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, LayerPageActivity.class);
                    intent.putExtra("ztid", items.get(position).getEntityid());
                    mContext.startActivity(intent);
                }
            });
            /** set FocusScaleListener */
            HomeModuleAdapter.FocusScaleListener listener = new HomeModuleAdapter.FocusScaleListener(true,
                    pageIndex, viewHolder.focusImage, viewHolder.cardView, position, kind);
            // dispatchSelect is true and tabIndex is pageIndex, so focusing a card also asks that
            // tab's fragment list to select this position, unless kind is "module_1X3X2".
            viewHolder.cardView.setOnFocusChangeListener(listener);
            // The up-focus id is pageIndex + 69905, for example 69907 for pageIndex 2.
            // HomeModuleAdapter uses the same formula.
            viewHolder.cardView.setNextFocusUpId(pageIndex + 69904 + 1);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CardViewHolder viewHolder = (CardViewHolder) holder;
        if (this.items.size() != 0) {
            Glide.with(mContext).load(this.items.get(position).getPicture()).into(viewHolder.image);
        }
    }

    @Override
    public int getItemCount() {
        // Always equals items.size(); items must not be null.
        return items.size() == 0 ? 0 : items.size();
    }

    private class CardViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView focusImage;
        private FrameLayout cardView;

        CardViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            focusImage = (ImageView) itemView.findViewById(R.id.focus_image);
            cardView = (FrameLayout) itemView.findViewById(R.id.card_view_1);
        }

    }
}

/*
 * Lays out a home page as two adapter positions, each a page of six image cards: page 0 shows
 * items 0-5 and page 1 shows items 6-11. getItemViewType returns the position, so each page gets
 * its own holder, and its click and focus listeners are wired once in onCreateViewHolder.
 * onBindViewHolder only loads the six pictures. FocusScaleListener, which HomeCardAdapter also
 * uses, enlarges a focused card, shows its focus overlay and lifts its elevation. For cards built
 * with dispatchSelect it also asks a fragment's list, chosen by kind, to select the page. A
 * non-empty list needs at least 12 items, because binding indexes up to 11.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.LayerPageActivity;
import com.mj.tv.appstore.activity.WMHomePageActivity;
import com.mj.tv.appstore.activity.fragment.WmHomePage2Fragment;
import com.mj.tv.appstore.activity.fragment.WmHomePageFragment;
import com.mj.tv.appstore.pojo.ConfigVO;

import java.util.ArrayList;

/**
 * @Description: Home page adapter showing two pages of six cards each.
 * <p>
 */

public class HomeModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ConfigVO> items;
    private int pageIndex;
    private String kind;


    public HomeModuleAdapter(Context mContext, int pageIndex, ArrayList<ConfigVO> items, String kind) {
        super();
        this.mContext = mContext;
        this.pageIndex = pageIndex;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wm_home_page, parent, false);
        ModuleViewHolder holder = new ModuleViewHolder(view);
        // An empty list makes getItemCount return 0, so this branch normally always runs; an empty
        // list leaves the cards unwired.
        if (items.size() != 0) {

            if (position == 0) {
                holder.itemView.setPadding(40, 0, 0, 0);
            } else {
                holder.itemView.setPadding(0, 0, 25, 0);
            }

            // Only cards 1 and 4 dispatch a selection. tabIndex is 0 for all six cards, so outside
            // "module_1X3X2" the fragment at index 0 is targeted.
            holder.cardView1.setOnFocusChangeListener(new FocusScaleListener(true, 0, holder.focusImage1, holder.cardView1, position, kind));
            holder.cardView2.setOnFocusChangeListener(new FocusScaleListener(false, 0, holder.focusImage2, holder.cardView2, position, kind));
            holder.cardView3.setOnFocusChangeListener(new FocusScaleListener(false, 0, holder.focusImage3, holder.cardView3, position, kind));
            holder.cardView4.setOnFocusChangeListener(new FocusScaleListener(true, 0, holder.focusImage4, holder.cardView4, position, kind));
            holder.cardView5.setOnFocusChangeListener(new FocusScaleListener(false, 0, holder.focusImage5, holder.cardView5, position, kind));
            holder.cardView6.setOnFocusChangeListener(new FocusScaleListener(false, 0, holder.focusImage6, holder.cardView6, position, kind));

            // Each card opens the layer page of its item: page 0 holds items 0-5, page 1 items 6-11.
            FrameLayout[] cards = {holder.cardView1, holder.cardView2, holder.cardView3, holder.cardView4, holder.cardView5, holder.cardView6};
            for (int i = 0; i < cards.length; i++) {
                // Position 1 offsets by 6, so card i=2 on page 1 opens item 8. Any other position
                // maps to items 0-5.
                final int item = (position == 1 ? 6 : 0) + i;
                cards[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, LayerPageActivity.class);
                        intent.putExtra("ztid", items.get(item).getEntityid());
                        mContext.startActivity(intent);
                    }
                });
            }
            // With pageIndex 0 the key is 1, so cards 1-4 point up at 69905. Cards 5 and 6 keep
            // the default focus search.
            int key = 1 + pageIndex;

            holder.cardView1.setNextFocusUpId(key + 69904);
            holder.cardView2.setNextFocusUpId(key + 69904);
            holder.cardView3.setNextFocusUpId(key + 69904);
            holder.cardView4.setNextFocusUpId(key + 69904);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ModuleViewHolder viewHolder = (ModuleViewHolder) holder;

        if (this.items.size() != 0) {
            // Page 1 reads items 6-11. A list with fewer than firstItem + 6 items throws
            // IndexOutOfBoundsException here.
            int firstItem = 0;
            if (position == 1) {
                firstItem = 6;
            }
            Glide.with(mContext).load(this.items.get(firstItem + 0).getPicture()).into(viewHolder.image1);
            Glide.with(mContext).load(this.items.get(firstItem + 1).getPicture()).into(viewHolder.image2);
            Glide.with(mContext).load(this.items.get(firstItem + 2).getPicture()).into(viewHolder.image3);
            Glide.with(mContext).load(this.items.get(firstItem + 3).getPicture()).into(viewHolder.image4);
            Glide.with(mContext).load(this.items.get(firstItem + 4).getPicture()).into(viewHolder.image5);
            Glide.with(mContext).load(this.items.get(firstItem + 5).getPicture()).into(viewHolder.image6);
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 2 pages whatever the list size, as long as the list is not empty.
        return items.size() == 0 ? 0 : 2;
    }

    private class ModuleViewHolder extends RecyclerView.ViewHolder {

        private ImageView image1, image2, image3, image4, image5, image6;
        private ImageView focusImage1, focusImage2, focusImage3, focusImage4, focusImage5, focusImage6;
        private FrameLayout cardView1, cardView2, cardView3, cardView4, cardView5, cardView6;

        ModuleViewHolder(View itemView) {
            super(itemView);
            image1 = (ImageView) itemView.findViewById(R.id.image1);
            image2 = (ImageView) itemView.findViewById(R.id.image2);
            image3 = (ImageView) itemView.findViewById(R.id.image3);
            image4 = (ImageView) itemView.findViewById(R.id.image4);
            image5 = (ImageView) itemView.findViewById(R.id.image5);
            image6 = (ImageView) itemView.findViewById(R.id.image6);
            focusImage1 = (ImageView) itemView.findViewById(R.id.focus_image_1);
            focusImage2 = (ImageView) itemView.findViewById(R.id.focus_image_2);
            focusImage3 = (ImageView) itemView.findViewById(R.id.focus_image_3);
            focusImage4 = (ImageView) itemView.findViewById(R.id.focus_image_4);
            focusImage5 = (ImageView) itemView.findViewById(R.id.focus_image_5);
            focusImage6 = (ImageView) itemView.findViewById(R.id.focus_image_6);
            cardView1 = (FrameLayout) itemView.findViewById(R.id.card_view_1);
            cardView2 = (FrameLayout) itemView.findViewById(R.id.card_view_2);
            cardView3 = (FrameLayout) itemView.findViewById(R.id.card_view_3);
            cardView4 = (FrameLayout) itemView.findViewById(R.id.card_view_4);
            cardView5 = (FrameLayout) itemView.findViewById(R.id.card_view_5);
            cardView6 = (FrameLayout) itemView.findViewById(R.id.card_view_6);
        }

    }

    /**
     * Static and public so HomeCardAdapter can build it too. One instance serves one card and
     * keeps that card's overlay and adapter position.
     */
    public static class FocusScaleListener implements View.OnFocusChangeListener {

        /**
         * When true, gaining focus also calls selectPosition with position on a fragment's list.
         */
        private boolean dispatchSelect;
        private int tabIndex;
        private int position;
        private ImageView focusImage;
        private FrameLayout cardView;
        /** kind: "module_1X3X2" targets the home page fragment, anything else the tab fragment at tabIndex */
        private String kind;

        FocusScaleListener(boolean dispatchSelect, int tabIndex, ImageView imageView, FrameLayout cardView, int position, String kind) {

            this.dispatchSelect = dispatchSelect;
            this.tabIndex = tabIndex;
            this.focusImage = imageView;
            this.cardView = cardView;
            this.position = position;
            this.kind = kind;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                // Scales the card to 110% on focus; the else branch returns it to 100%.
                // translationZ stays at 1 in both branches.
                ViewCompat.animate(v).scaleX(1.1f).scaleY(1.1f).translationZ(1).start();
                focusImage.setVisibility(View.VISIBLE);
                // setElevation exists only from API 21, so older devices get just the scale and
                // the overlay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cardView.setElevation(10);
                }
                if (dispatchSelect) {
                    // Any exception from the static lookups, the cast or the index is caught and
                    // dropped, so the focus visuals above still apply.
                    try {
                        if (kind != null) {
                            if (kind.equals("module_1X3X2")) {
                                WmHomePageFragment.recyclerView.selectPosition(position);
                            } else {
                                WmHomePage2Fragment wmHomePage2Fragment =
                                        (WmHomePage2Fragment) WMHomePageActivity.fragments.get(tabIndex);
                                // Assumes the entry at tabIndex in WMHomePageActivity.fragments is
                                // a WmHomePage2Fragment; otherwise the cast throws and is caught
                                // below.
                                wmHomePage2Fragment.recyclerView.selectPosition(position);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                ViewCompat.animate(v).scaleX(1f).scaleY(1f).translationZ(1).start();
                // INVISIBLE keeps the overlay's layout space, so the card does not shift when
                // focus leaves.
                focusImage.setVisibility(View.INVISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cardView.setElevation(0);
                }
            }

        }
    }
}

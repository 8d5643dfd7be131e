/*
 * Shows a fixed list of three rows inflated from item_word_list, with no backing data. Only the
 * third row shows its play icon.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mj.tv.appstore.R;

public class WordListAdapter extends RecyclerView.Adapter {

    private Context context;

    public WordListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemHolder(parent, viewType);
    }

    /**
     * 更新图片状态
     *
     * @param viewHolder
     * @param position
     */
    public void updatePlayIcon(WordListViewHolder viewHolder, int position) {

        // Sets the icon both ways because holders are recycled; a reused holder would otherwise
        // keep the icon from another position.
        if (position == 2) {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playIcon.setVisibility(View.GONE);
        }
    }


    public WordListViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_word_list, parent, false);

        return new WordListViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // The count is constant, so the list always has positions 0, 1 and 2.
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        updatePlayIcon((WordListViewHolder) holder, position);
    }

    public class WordListViewHolder extends RecyclerView.ViewHolder {

        private ImageView playIcon;

        public WordListViewHolder(View itemView) {
            super(itemView);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_word_play);
        }

    }
}

/*
 * Shows groups of words, one group per adapter position. Each row has the group title, a flexbox
 * of word views with their pinyin, and a dictation button. bindWordGroup rebuilds the row on every
 * bind. Clicking a word opens TermsActivity for multi-character words and WordActivity for single
 * characters. Focusing a word reports its group and index to WordFocusListener. The dictation
 * button opens XbDictationActivity for the group. updateLists swaps the whole data set and
 * rebinds.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.TermsActivity;
import com.mj.tv.appstore.activity.WordActivity;
import com.mj.tv.appstore.activity.XbDictationActivity;
import com.mj.tv.appstore.pojo.FontBean;
import com.mj.tv.appstore.pojo.WordAndSentenceBean;
import com.mj.tv.appstore.view.FontViewForWordList;

import java.util.Arrays;
import java.util.List;

public class WordGroupAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * The outer list holds groups and each inner list holds the words of one group; the item count
     * is the number of groups.
     */
    private List<List<WordAndSentenceBean.WordAndSentencesBean>> lists;
    private Context context;
    private WordClickListener clickListener;

    private int spanCount;
    private WordFocusListener focusListener;

    public interface WordClickListener {

        void onWordSelect(int position);
    }

    public interface WordFocusListener {

        /**
         * listPosition is the group's adapter position captured at bind; wordPosition is the
         * word's index within that group.
         */
        void onWordFocus(int listPosition, int wordPosition);
    }

    public WordGroupAdapter(Context context, List<List<WordAndSentenceBean.WordAndSentencesBean>> lists, WordClickListener listener, int spanCount, WordFocusListener focusListener) {
        this.context = context;
        this.lists = lists;
        this.clickListener = listener;
        this.spanCount = spanCount;
        this.focusListener = focusListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemHolder(parent, viewType);
    }

    /**
     * 显示一组词及听写按钮
     *
     * @param viewHolder
     * @param position
     */
    public void bindWordGroup(WordGroupViewHolder viewHolder, final int position) {
        // Clears word views left by the previous group in a reused holder, so words don't
        // accumulate.
        if (viewHolder.flexContent != null) {
            viewHolder.flexContent.removeAllViews();
        }
        // A single LayoutParams is shared by every word view in the row; the margins are in raw
        // pixels.
        final LinearLayout.LayoutParams fontViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fontViewParam.setMargins(20, 10, 20, 10); //字间距
        final List<WordAndSentenceBean.WordAndSentencesBean> wordList = lists.get(position);
        // The group must not be empty: get(0) throws for an empty inner list. The title comes from
        // the first word.
        viewHolder.titleText.setText(wordList.get(0).getText_name());
        for (final WordAndSentenceBean.WordAndSentencesBean word : wordList) {

            // word_match is split on single spaces into one pinyin entry per part. Arrays.asList
            // gives a fixed-size list.
            List<String> pinyin = Arrays.asList(word.getWord_match().split(" "));

            FontBean fontBean = new FontBean(word.getWord(), pinyin);
            final FontViewForWordList mjTextView = new FontViewForWordList(context);
            mjTextView.setFont(fontBean);
            mjTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Length counts UTF-16 units, so a two-character word opens TermsActivity and
                    // a single character opens WordActivity.
                    if (word.getWord().length() > 1) {
                        intent.setClass(context, TermsActivity.class);
                    } else {
                        intent.setClass(context, WordActivity.class);
                    }
                    intent.putExtra("word", word.getWord());
                    context.startActivity(intent);
                }
            });
            // Also focusable in touch mode, so a tap focuses the word and fires the focus listener
            // as well as the click.
            mjTextView.setFocusableInTouchMode(true);
            mjTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        // focusListener must be non-null. It gets the group position and the
                        // word's index in the group.
                        focusListener.onWordFocus(position, wordList.indexOf(word));
                        mjTextView.setBackgroundResource(R.drawable.icon_word_list_tian_focus);
                    } else {
                        mjTextView.setBackgroundResource(0);
                    }

                }
            });
            viewHolder.flexContent.addView(mjTextView, fontViewParam);

            // Set again on each loop pass; every pass installs equivalent listeners that depend
            // only on wordList, so the last one stays.
            viewHolder.dictationButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewHolder.dictationButton.setBackgroundResource(R.drawable.icon_xb_kstx_focus);
                    } else {
                        viewHolder.dictationButton.setBackgroundResource(R.drawable.icon_xb_kstx_no_focus);
                    }
                }
            });

            viewHolder.dictationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, XbDictationActivity.class);
                    // "data" carries the first word's tree id; the title is the group name shown
                    // in titleText.
                    intent.putExtra("data", wordList.get(0).getTree_id());
                    intent.putExtra("title", wordList.get(0).getText_name());
                    context.startActivity(intent);
                }
            });

        }
        // Set after the loop so the button can take focus, even on touch, and its focus listener
        // can swap the background.
        viewHolder.dictationButton.setFocusable(true);
        viewHolder.dictationButton.setFocusableInTouchMode(true);
    }

    public WordGroupViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_word_ci_list, parent, false);

        return new WordGroupViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindWordGroup((WordGroupViewHolder) holder, position);
    }


    /**
     * The previous list object, unless it is the one passed in, is cleared in place before the new
     * one is stored, so any other holder of it sees it emptied. A null argument makes the count 0.
     */
    public void updateLists(List<List<WordAndSentenceBean.WordAndSentencesBean>> lists) {

        // Skips clearing when the same list object is passed back; clearing it would empty the new
        // data before it is stored.
        if (this.lists != null && this.lists != lists) this.lists.clear();
        this.lists = lists;
        // Rebinds every row, so each group's word views are rebuilt from the new lists.
        notifyDataSetChanged();
    }

    public class WordGroupViewHolder extends RecyclerView.ViewHolder {

        private FlexboxLayout flexContent;
        private Button dictationButton;
        private TextView titleText;
        private Button detailButton;

        public WordGroupViewHolder(View itemView) {
            super(itemView);
            flexContent = (FlexboxLayout) itemView.findViewById(R.id.tv_content);
            detailButton = (Button) itemView.findViewById(R.id.btn_detail);
            titleText = (TextView) itemView.findViewById(R.id.tv_text_name);
            dictationButton = (Button) itemView.findViewById(R.id.btn_dictation);
        }

        /**
         * Compares raw screen coordinates with flexContent's on-screen box, edges included. With a
         * location of (100, 200) and a size of 300 x 50, x from 100 to 400 and y from 200 to 250
         * count as inside. It relies on the measured size, so it is meaningful only after layout.
         */
        public boolean isTouchInside(float rawX, float rawY) {
            int[] location = new int[2];
            flexContent.getLocationOnScreen(location);
            int width = flexContent.getMeasuredWidth();
            int height = flexContent.getMeasuredHeight();
            if (rawX >= location[0] && rawX <= location[0] + width
                    && rawY >= location[1] && rawY <= location[1] + height) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Only logs the clicked view's id at error level.
        Log.e("aaaaaaaaaaa", v.getId() + "");
    }
}

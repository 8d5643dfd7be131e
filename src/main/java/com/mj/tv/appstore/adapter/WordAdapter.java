/*
 * Lists words in a RecyclerView; each row shows the word, an optional match suffix and its group
 * words, plus three buttons. The voice button passes the word to the OnWordClickListener. The
 * detail button starts EnglistWordActivity with the word, and the dictation button starts
 * BeginEnglishDictationActivity with unitPage and the row's path. Focus on any button reports the
 * row position to onWordFocused and scales that button to 1.3; it shrinks back to 1.0 when focus
 * leaves. unitPage also offsets the up-focus target of the first row's buttons.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.BeginEnglishDictationActivity;
import com.mj.tv.appstore.activity.EnglistWordActivity;
import com.mj.tv.appstore.activity.SelectBookActivity;
import com.mj.tv.appstore.pojo.EnglishSententsBean;
import com.mj.tv.appstore.view.MyTextView;

import java.util.List;

public class WordAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<EnglishSententsBean.ResultBean> words;
    private OnWordClickListener listener;
    /**
     * Used twice: added to SelectBookActivity.UNIT_TAB_ID for the first row's up-focus id, and
     * sent as the dictation intent's index extra.
     */
    private int unitPage;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createWordHolder, so the cast to WordHolder holds.
        bindItem((WordHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWordHolder(parent, viewType);
    }

    public WordAdapter(Context context, List<EnglishSententsBean.ResultBean> words, OnWordClickListener listener, int unitPage) {
        this.context = context;
        this.words = words;
        this.listener = listener;
        this.unitPage = unitPage;
    }

    public WordHolder createWordHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_englist_word, parent, false);
        return new WordHolder(itemView);
    }

    public void bindItem(final WordHolder holder, final int position) {
        // Set on each bind, so a recycled row shows the same line drawable.
        holder.wordText.setBackgroundResource(R.drawable.icon_english_line);
        final EnglishSententsBean.ResultBean word = words.get(position);
        // The text is the word alone, or the word, four spaces and word_match when word_match is
        // non-empty; an empty match adds nothing.
        StringBuffer buffer = new StringBuffer();
        buffer.append(word.getWord());
        if (!TextUtils.isEmpty(word.getWord_match())) {
            buffer.append("    ");
            buffer.append(word.getWord_match());
        }
        holder.wordText.setText(buffer.toString());
        holder.translationText.setText(word.getGroup_words());

        // Also focusable in touch mode, so the buttons can still take focus, and run the focus
        // listeners below, when the device is in touch mode.
        holder.dictationButton.setFocusableInTouchMode(true);
        holder.dictationButton.setFocusable(true);
        holder.detailButton.setFocusable(true);
        holder.detailButton.setFocusableInTouchMode(true);
        holder.voiceButton.setFocusableInTouchMode(true);
        holder.voiceButton.setFocusable(true);

        holder.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWordClicked(word.getWord());
            }
        });

        holder.voiceButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The reported position is the one captured at this bind.
                    listener.onWordFocused(position);
                    // translationZ is 1 in both states, so only the scale changes between focused
                    // and unfocused.
                    ViewCompat.animate(v).scaleX(1.3f).scaleY(1.3f).translationZ(1f).start();
                } else {
                    ViewCompat.animate(v).scaleX(1.0f).scaleY(1.0f).translationZ(1f).start();
                }
            }
        });
        holder.detailButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listener.onWordFocused(position);
                    ViewCompat.animate(v).scaleX(1.3f).scaleY(1.3f).translationZ(1f).start();
                } else {
                    ViewCompat.animate(v).scaleX(1.0f).scaleY(1.0f).translationZ(1f).start();
                }
            }
        });

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EnglistWordActivity.class);
                intent.putExtra("word", word.getWord());
                // Each click starts a new activity from the adapter's context, carrying the bound
                // row's word.
                context.startActivity(intent);
            }
        });

        // the first row moves focus up to the view with id unitPage + 39064
        if (position == 0) {
            // Only row 0 gets these ids; for other rows the next-focus-up target is left as it is.
            holder.voiceButton.setNextFocusUpId(unitPage + SelectBookActivity.UNIT_TAB_ID);
            holder.detailButton.setNextFocusUpId(unitPage + SelectBookActivity.UNIT_TAB_ID);
            holder.dictationButton.setNextFocusUpId(unitPage + SelectBookActivity.UNIT_TAB_ID);
        }
        // Pressing right from detail goes to a view with id btn_dictation, the id the dictation
        // button has in each row.
        holder.detailButton.setNextFocusRightId(R.id.btn_dictation);

        holder.dictationButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listener.onWordFocused(position);
                    ViewCompat.animate(v).scaleX(1.3f).scaleY(1.3f).translationZ(1f).start();
                } else {
                    ViewCompat.animate(v).scaleX(1.0f).scaleY(1.0f).translationZ(1f).start();
                }
            }
        });
        holder.dictationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BeginEnglishDictationActivity.class);
                // Sends the constructor's unitPage, the same for every row, together with this
                // row's path.
                intent.putExtra("index", unitPage);
                intent.putExtra("path", word.getPath());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return words == null ? 0 : words.size();
    }

    public class WordHolder extends RecyclerView.ViewHolder {

        private Button voiceButton;
        private MyTextView wordText;
        private TextView translationText;
        private Button detailButton;
        private Button dictationButton;

        /**
         * Looks up the five child views once per holder, so later binds reuse them.
         */
        public WordHolder(View itemView) {
            super(itemView);
            voiceButton = (Button) itemView.findViewById(R.id.btn_voice);
            wordText = (MyTextView) itemView.findViewById(R.id.tv_word);
            translationText = (TextView) itemView.findViewById(R.id.tv_tran);
            detailButton = (Button) itemView.findViewById(R.id.btn_detail);
            dictationButton = (Button) itemView.findViewById(R.id.btn_dictation);
        }

    }

    /**
     * Callbacks for the row buttons: the word from voice clicks, and the row position from focus
     * on any of the three buttons.
     */
    public interface OnWordClickListener {
        void onWordClicked(String word);

        void onDictationRequested(int unitPage);

        void onWordFocused(int position);
    }

}

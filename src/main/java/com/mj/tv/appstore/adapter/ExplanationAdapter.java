/*
 * Shows a list of strings in a RecyclerView, one row per string, inflated from
 * item_explanation_word. onCreateViewHolder and onBindViewHolder only cast and delegate to
 * createExplanationHolder and bindItem. Binding writes the string into the row's text and wires
 * the row's play area. Focus swaps a highlight drawable in and out, and a click hands that row's
 * string to the ExplanationListener given to the constructor.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.view.MyTextView;

import java.util.List;

public class ExplanationAdapter extends RecyclerView.Adapter {

    private List<String> explanations;
    private Context context;
    private ExplanationListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates is an ExplanationHolder.
        bindItem((ExplanationHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createExplanationHolder(parent, viewType);
    }

    public ExplanationAdapter(Context context, List<String> explanations, ExplanationListener listener) {
        this.context = context;
        this.explanations = explanations;
        this.listener = listener;
    }

    public ExplanationHolder createExplanationHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_explanation_word, parent, false);
        return new ExplanationHolder(itemView);
    }

    public void bindItem(final ExplanationHolder holder, int position) {
        final String word = explanations.get(position);
        holder.wordText.setText(word);

        // Listeners are set on every bind, so a recycled holder replaces the previous row's
        // listeners rather than adding to them.
        holder.playLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.playLayout.setBackgroundResource(R.drawable.icon_word_list_tian_focus);
                } else {
                    // Resource id 0 removes the background, so only the focused play area shows
                    // the highlight.
                    holder.playLayout.setBackgroundResource(0);
                }
            }
        });

        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // word is captured at bind time, so the click reports the string this holder was
                // last bound to; the listener must be non-null or the click throws.
                listener.onPlayClicked(word);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return explanations == null ? 0 : explanations.size();
    }

    public class ExplanationHolder extends RecyclerView.ViewHolder {

        private MyTextView wordText;
        private ImageView playIcon;
        private LinearLayout playLayout;

        public ExplanationHolder(View itemView) {
            super(itemView);
            wordText = (MyTextView) itemView.findViewById(R.id.tv_word);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_word_play);
            playLayout = (LinearLayout) itemView.findViewById(R.id.lin_play);
        }

    }

    public interface ExplanationListener {
        void onPlayClicked(String word);
    }

}

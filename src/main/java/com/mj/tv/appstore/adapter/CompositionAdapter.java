/*
 * Shows composition papers as focusable rows in a TV list. Each row shows the title, the summary,
 * a yyyy-MM-dd date built from the refresh time, one chip per space-separated keyword, and a mark
 * or recommend indicator. onBindViewHolder hands off to bindItem, which rebuilds the whole row
 * every time, because RecyclerView reuses holders between papers. Gaining focus reports the bound
 * position to the CompositionFocusListener and swaps the row background. A click starts
 * CompositionActivity with the paper's fields as extras.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.CompositionActivity;
import com.mj.tv.appstore.pojo.CompositionBean;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @className: CompositionAdapter
 * @packageName: com.mj.tv.appstore.adapter
 * @Description: 作文列表 Adapter
 */
public class CompositionAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The list is kept by reference, not copied; a null list gives a count of 0.
     */
    private List<CompositionBean.PapersBean> papers;
    private CompositionFocusListener focusListener;

    public CompositionAdapter(Context context, List<CompositionBean.PapersBean> papers, CompositionFocusListener focusListener) {

        this.context = context;
        this.papers = papers;
        this.focusListener = focusListener;
    }

    /**
     * Gets the adapter position captured when the row was bound; it is called only when a row
     * gains focus.
     */
    public interface CompositionFocusListener {
        void onCompositionFocus(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        bindItem((CompositionViewHolder) holder, position);
    }

    public CompositionViewHolder createItemHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_compositon, parent, false);
        return new CompositionViewHolder(view);
    }

    public void bindItem(final CompositionViewHolder holder, final int position) {

        final CompositionBean.PapersBean paper = papers.get(position);
        holder.titleText.setText(paper.getTitle());
        holder.summaryText.setText(paper.getSummary());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // SimpleDateFormat.format treats a Number as epoch milliseconds, so a refresh time of 0
        // becomes 1970-01-01 in UTC, shifted by the device time zone.
        holder.timeText.setText(simpleDateFormat.format(Long.valueOf(paper.getRefreshtime())));

        // A next-focus-up id overrides the normal focus search, so pressing up from any row goes
        // to the view with id 4660, not to the row above.
        holder.itemLayout.setNextFocusUpId(4660);

        holder.itemLayout.setFocusable(true);
        holder.itemLayout.setFocusableInTouchMode(true);
        // The listener captures this bind's paper, and each rebind replaces it, so a click always
        // opens the paper now shown.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CompositionActivity.class);
                intent.putExtra("id", paper.getText_id());
                intent.putExtra("content", paper.getContent());
                intent.putExtra("format_content", paper.getFormat_content());
                intent.putExtra("author", paper.getWriter());
                intent.putExtra("title", paper.getTitle());
                intent.putExtra("voice", paper.getVoice_path1());
                context.startActivity(intent);

            }
        });

        String keywords = paper.getKeyword();
        // Removes chips left from the previous paper in a reused holder; without it chips would
        // pile up across binds.
        holder.keywordLayout.removeAllViews();
        if (keywords != null) {
            // Splits on single spaces, so "a b" gives two chips, while two spaces in a row give an
            // empty chip between them.
            final String[] keywordLists = keywords.split(" ");
            LinearLayout.LayoutParams layoutParams;
            if (keywordLists != null && keywordLists.length > 0) {
                // All chips in the row share this one LayoutParams; the margins and padding below
                // are in raw pixels.
                layoutParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 3, 10, 0);
                layoutParams.gravity = Gravity.CENTER;
                for (final String keywordStr : keywordLists) {

                    TextView keywordText = new TextView(context);
                    keywordText.setText(keywordStr);
                    keywordText.setGravity(Gravity.CENTER);
                    keywordText.setBackgroundResource(R.drawable.composition_flag);
                    keywordText.setTextColor(Color.WHITE);
                    // getDimension returns pixels, and setTextSize reads the truncated value as
                    // sp, so the chip text size is the pixel value of w_10 taken as sp.
                    int dimen = (int) (context.getResources().getDimension(R.dimen.w_10));
                    keywordText.setTextSize(dimen);
                    keywordText.setPadding(5, 0, 5, 0);
                    keywordText.setLayoutParams(layoutParams);
                    holder.keywordLayout.addView(keywordText);

                }
            }
        }
        // Mark "1" shows only the recommend icon. "2" or null shows only the mark text. Any other
        // value, such as "3", shows both.
        if (paper.getMark() != null && paper.getMark().equals("1")) {
            holder.markText.setVisibility(View.GONE);
            holder.recommendIcon.setVisibility(View.VISIBLE);
        } else if (paper.getMark() != null && paper.getMark().equals("2")) {
            holder.markText.setVisibility(View.VISIBLE);
            holder.recommendIcon.setVisibility(View.GONE);
        } else if(paper.getMark() == null){
            holder.markText.setVisibility(View.VISIBLE);
            holder.recommendIcon.setVisibility(View.GONE);
        }else {
            holder.markText.setVisibility(View.VISIBLE);
            holder.recommendIcon.setVisibility(View.VISIBLE);
        }

        // Calls the listener before changing the background, so focusListener must not be null.
        // The position reported is the one captured at bind time.
        holder.itemLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    focusListener.onCompositionFocus(position);
                    holder.itemLayout.setBackgroundResource(R.drawable.composition_content_bg_focus2);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.composition_content_bg_no_focus2);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return papers == null ? 0 : papers.size();
    }

    public class CompositionViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout contentLayout;
        private TextView markText, titleText, timeText, summaryText;
        private LinearLayout keywordLayout;
        private RelativeLayout itemLayout;
        private ImageView recommendIcon;

        public CompositionViewHolder(View itemView) {
            super(itemView);

            contentLayout = (LinearLayout) itemView.findViewById(R.id.lin_content);
            markText = (TextView) itemView.findViewById(R.id.tv_mark);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            summaryText = (TextView) itemView.findViewById(R.id.tv_summary);
            keywordLayout = (LinearLayout) itemView.findViewById(R.id.lin_keyword);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_compositon);
            recommendIcon = (ImageView) itemView.findViewById(R.id.iv_tuijian);
        }

    }
}

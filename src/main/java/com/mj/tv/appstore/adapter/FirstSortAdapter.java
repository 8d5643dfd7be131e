package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.pojo.CompositionSortBean;

import java.util.List;

/**
 * Lists first-level sort entries and reports the chosen tree id through onFirstSortSelected. It
 * uses the same click, focus and selected-mark rules as the second-level list.
 */
public class FirstSortAdapter extends RecyclerView.Adapter {

    private List<CompositionSortBean.FirtTreeListBean> firstSorts;
    private Context context;
    private FirstSortListener listener;

    /**
     * Holds -1 until an item is clicked, then that item's index.
     */
    private int mPosition = -1;
    // the first bound item is reported to the listener once
    private boolean isFirstBind = true;
    private String targetId;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FirstSortHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFirstHolder(parent, viewType);
    }

    public FirstSortAdapter(Context context, List<CompositionSortBean.FirtTreeListBean> firstSorts, FirstSortListener listener, String targetId) {
        this.context = context;
        this.firstSorts = firstSorts;
        this.listener = listener;
        this.targetId = targetId;
    }

    public FirstSortHolder createFirstHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_compositon_sort, parent, false);
        return new FirstSortHolder(itemView);
    }

    public void bindItem(final FirstSortHolder holder, final int position) {
        final CompositionSortBean.FirtTreeListBean bean = firstSorts.get(position);
        holder.titleView.setText(bean.getTree_name());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFirstSortSelected(bean.getTree_id());
                holder.itemLayout.setBackgroundResource(R.drawable.sort_no_focus);
                // Set after the listener returns, so anything the callback triggers still sees the
                // previous selection. The entry chosen before is rebound without its mark.
                if (mPosition != -1 && mPosition != position) {
                    notifyItemChanged(mPosition);
                }
                mPosition = position;
            }
        });
        holder.itemLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mPosition != position) {
                        holder.itemLayout.setBackgroundResource(R.drawable.sort_focus);
                    }
                } else if (mPosition != position) {
                    holder.itemLayout.setBackgroundResource(0);
                }
            }
        });

        // Runs for whichever item is bound first, independent of any targetId match.
        if (isFirstBind) {
            isFirstBind = false;
            listener.onFirstSortSelected(bean.getTree_id());
        }
        // A rebound selected item requests focus and gets sort_no_focus again; any other loses it.
        if (mPosition == position) {
            holder.itemLayout.requestFocus();
            holder.itemLayout.setBackgroundResource(R.drawable.sort_no_focus);
        } else {
            holder.itemLayout.setBackgroundResource(0);
        }

        // A targetId that is not null or empty must parse as an int, or binding throws
        // NumberFormatException. The target is reported once, so a rebind keeps the user's choice.
        if (!TextUtils.isEmpty(targetId)) {
            if (bean.getTree_id() == Integer.parseInt(targetId)) {
                listener.onFirstSortSelected(bean.getTree_id());
                targetId = null;
                // Applied last, so on the target item sort_focus replaces the selected mark set
                // above, on its first bind.
                holder.itemLayout.setBackgroundResource(R.drawable.sort_focus);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return firstSorts == null ? 0 : firstSorts.size();
    }

    public class FirstSortHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private LinearLayout itemLayout;

        public FirstSortHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_sort);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.lin_sort);
        }

    }

    public interface FirstSortListener {
        void onFirstSortSelected(int id);

        void onFirstSortFocused(int id);
    }

}

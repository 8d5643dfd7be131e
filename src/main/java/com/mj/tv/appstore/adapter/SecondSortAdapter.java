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
 * Lists second-level sort entries and reports the chosen entry's tree id. The clicked entry keeps
 * the sort_no_focus background as its selected mark.
 */
public class SecondSortAdapter extends RecyclerView.Adapter {

    private List<CompositionSortBean.SecondTreeListBean> secondSorts;
    private Context context;
    private SecondSortListener listener;
    /**
     * Index of the last clicked item. It stays -1 until a click, so at first no item counts as
     * selected.
     */
    private int mPosition = -1;
    // the first bound item is reported to the listener once
    private boolean isFirstBind = true;

    private String targetId;
    private int lastPosition = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SecondSortHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSecondHolder(parent, viewType);
    }

    public SecondSortAdapter(Context context, List<CompositionSortBean.SecondTreeListBean> secondSorts, SecondSortListener listener, String targetId) {
        this.context = context;
        this.secondSorts = secondSorts;
        this.listener = listener;
        this.targetId = targetId;
    }

    public SecondSortHolder createSecondHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_compositon_sort2, parent, false);
        return new SecondSortHolder(itemView);
    }

    /**
     * Binding also reports ids, not only clicks. It reports once for the first item bound, and
     * once for the item matching targetId when it is first bound.
     */
    public void bindItem(final SecondSortHolder holder, final int position) {
        final CompositionSortBean.SecondTreeListBean bean = secondSorts.get(position);
        holder.titleView.setText(bean.getTree_name());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored so that later focus on this item keeps the selected background instead of
                // switching to sort_focus. The entry chosen before is rebound without its mark.
                if (mPosition != -1 && mPosition != position) {
                    notifyItemChanged(mPosition);
                }
                mPosition = position;
                listener.onSecondSortSelected(bean.getTree_id());
                holder.itemLayout.setBackgroundResource(R.drawable.sort_no_focus);
            }
        });
        holder.itemLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only unselected items get sort_focus on focus, and only they lose their
                // background with focus: the selected one keeps its mark.
                if (hasFocus) {
                    if (mPosition != position) {
                        holder.itemLayout.setBackgroundResource(R.drawable.sort_focus);
                    }
                } else if (mPosition != position) {
                    holder.itemLayout.setBackgroundResource(0);
                }
            }
        });

        // With a targetId set, the listener can get two ids. For example, the first item reports
        // id 2 when bound, then the item matching targetId "5" reports 5.
        if (isFirstBind) {
            isFirstBind = false;
            listener.onSecondSortSelected(bean.getTree_id());
        }
        // mPosition changes only on click, so a rebound selected item takes focus and its mark
        // again; any other item loses the mark.
        if (mPosition == position) {
            holder.itemLayout.requestFocus();
            holder.itemLayout.setBackgroundResource(R.drawable.sort_no_focus);
        } else {
            holder.itemLayout.setBackgroundResource(0);
        }

        // A non-empty targetId must be an int string, or Integer.parseInt throws
        // NumberFormatException on bind. A null or "" targetId skips the match. The target is
        // reported once, so a rebind keeps the user's choice.
        if (!TextUtils.isEmpty(targetId)) {
            if (bean.getTree_id() == Integer.parseInt(targetId)) {
                listener.onSecondSortSelected(bean.getTree_id());
                targetId = null;
            }
        }

    }

    @Override
    public int getItemCount() {
        return secondSorts == null ? 0 : secondSorts.size();
    }

    public class SecondSortHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private LinearLayout itemLayout;

        public SecondSortHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_sort);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.lin_sort);
        }

    }

    public interface SecondSortListener {
        void onSecondSortSelected(int id);
    }

}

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
 * Lists third-level sort entries. Unlike the other two levels, it reports the entry's path string
 * instead of its id.
 */
public class ThirdSortAdapter extends RecyclerView.Adapter {

    private List<CompositionSortBean.ThirdTreeListBean> thirdSorts;
    private Context context;
    private ThirdSortListener listener;

    /**
     * -1 means nothing has been clicked yet.
     */
    private int mPosition = -1;
    // the first bound item is reported to the listener once
    private boolean isFirstBind = true;
    private String targetId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ThirdSortHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThirdHolder(parent, viewType);
    }

    public ThirdSortAdapter(Context context, List<CompositionSortBean.ThirdTreeListBean> thirdSorts, ThirdSortListener listener, String targetId) {
        this.context = context;
        this.thirdSorts = thirdSorts;
        this.listener = listener;
        this.targetId = targetId;
    }

    public ThirdSortHolder createThirdHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_compositon_sort3, parent, false);
        return new ThirdSortHolder(itemView);
    }

    public void bindItem(final ThirdSortHolder holder, final int position) {
        final CompositionSortBean.ThirdTreeListBean bean = thirdSorts.get(position);
        holder.titleView.setText(bean.getTree_name());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before notifying, so any later focus change on this item keeps the
                // selected background. The entry chosen before is rebound without its mark.
                if (mPosition != -1 && mPosition != position) {
                    notifyItemChanged(mPosition);
                }
                mPosition = position;
                listener.onThirdSortSelected(bean.getPath());
                holder.itemLayout.setBackgroundResource(R.drawable.sort_no_focus);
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

        // The first bound item's path is reported even if a targetId item is reported later.
        if (isFirstBind) {
            isFirstBind = false;
            listener.onThirdSortSelected(bean.getPath());
        }
        // mPosition only changes on click, so rebinding the selected item requests focus and
        // restores its mark; any other item loses it.
        if (mPosition == position) {
            holder.itemLayout.requestFocus();
            holder.itemLayout.setBackgroundResource(R.drawable.sort_no_focus);
        } else {
            holder.itemLayout.setBackgroundResource(0);
        }

        // Matches on tree_id against the parsed targetId but reports the path, once, so a rebind
        // keeps the user's choice. A non-empty targetId must be an int string, or parseInt throws.
        if (!TextUtils.isEmpty(targetId)) {
            if (bean.getTree_id() == Integer.parseInt(targetId)) {
                listener.onThirdSortSelected(bean.getPath());
                targetId = null;
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return thirdSorts == null ? 0 : thirdSorts.size();
    }

    public class ThirdSortHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private LinearLayout itemLayout;

        public ThirdSortHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_sort);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.lin_sort);
        }

    }

    public interface ThirdSortListener {
        void onThirdSortSelected(String path);
    }

}

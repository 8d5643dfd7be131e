/*
 * Binds a list of tool entries to a RecyclerView. Each row shows the tool's title, loads its
 * picture with Glide and, on click, opens LayerPageActivity with the tool's ztid. setTools
 * replaces the list later and refreshes every row.
 */
package com.mj.tv.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.LayerPageActivity;
import com.mj.tv.appstore.pojo.ToolsBean;

import java.util.List;

/**
 * 专题页的工具：图和名字，点击打开工具所指的专题
 */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolHolder> {
    private Context mContext;
    private List<ToolsBean.ResultBean> tools;

    public ToolsAdapter(Context context, List<ToolsBean.ResultBean> tools) {
        this.mContext = context;
        this.tools = tools;
    }

    /**
     * A null list is allowed; getItemCount treats it as empty, so no rows show.
     */
    public void setTools(List<ToolsBean.ResultBean> tools) {
        this.tools = tools;
        notifyDataSetChanged();
    }

    @Override
    public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tools, parent, false));
    }

    @Override
    public void onBindViewHolder(ToolHolder holder, int position) {
        // final so the click listener captures the tool bound at this position; a recycled holder
        // gets a new listener on its next bind.
        final ToolsBean.ResultBean tool = tools.get(position);
        holder.name.setText(tool.getTitle());
        Glide.with(mContext).load(tool.getPic()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LayerPageActivity.class);
                // ztid is the only extra passed to the opened screen.
                intent.putExtra("ztid", tool.getZtid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tools == null ? 0 : tools.size();
    }

    /**
     * Finds the icon and name views once per inflated row so that binds reuse them.
     */
    static class ToolHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ToolHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_tool);
            name = (TextView) itemView.findViewById(R.id.tv_tool);
        }
    }
}

/*
 * Shows proposal videos in a layout chosen by the caller, binding a cover image, a formatted
 * duration and a name for each item. appendItems adds a page to the adapter's own data and
 * notifies only the new range. The bound layout must contain the cover_img, video_duration and
 * video_name views.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.wuproposal.WuProposalBean;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.DateUtils;

import java.util.List;

public class WuProposalAdapter extends BaseQuickAdapter<WuProposalBean, BaseViewHolder> {

    private Context context;

    @Override
    protected void convert(BaseViewHolder helper, WuProposalBean item) {
        bindItem(helper, item);
    }

    public WuProposalAdapter(int layoutResId, @Nullable List<WuProposalBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    protected void bindItem(BaseViewHolder holder, WuProposalBean data) {

        // The cover view is cast to ImageView, so the layout's cover_img must be an ImageView or a
        // subclass of it.
        AppHelper.INSTANCE.loadImage((ImageView)holder.getView(R.id.cover_img),data.getCoverUrl());
        holder.setText(R.id.video_duration, DateUtils.formatDuration(data.getDuration()));
        holder.setText(R.id.video_name,data.getName());
    }


    public void appendItems(List<WuProposalBean> list) {
        if (list != null) {
            getData().addAll(list);
            // The range starts at the old size, so adding 5 to 20 items inserts at positions 20 to
            // 24.
            notifyItemRangeInserted(getData().size() - list.size(), list.size());
        }
    }
}

/*
 * Binds purchased course orders to RecyclerView rows, showing each order's title, an optional
 * remark, a cover image and the time it was bought. setOrders replaces the whole list and redraws
 * every row. appendOrders adds orders to the end of that same list and announces only the new
 * range. setOrders must therefore be called first with a non-null list that can grow.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderBean;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.DateUtils;
import com.rallevel.library.widget.MultiTypeImageView;

import java.util.List;

public class BoughtCourseAdapter extends RecyclerView.Adapter<BoughtCourseAdapter.ViewHolder> {

  private Context context;
  private LayoutInflater inflater;
  private List<BoughtOrderBean> orders;

  public BoughtCourseAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
  }

  public void setOrders(List<BoughtOrderBean> orders) {
    this.orders = orders;
    notifyDataSetChanged();
  }

  public void appendOrders(List<BoughtOrderBean> newList) {
    if (newList != null) {
      // The list is modified in place, so it is the same list object the caller handed to
      // setOrders.
      orders.addAll(newList);
      // The inserted range starts at the old size. With 10 orders and 5 new ones, the size becomes
      // 15 and the range starts at 15 - 5 = 10 with a count of 5.
      notifyItemRangeInserted(orders.size() - newList.size(), newList.size());
    }
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.bought_viewpager_course_item, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    BoughtOrderBean order = orders.get(position);
    holder.titleView.setText(order.getTitle());
    holder.remarkView.setText(order.getRemark());
    // The remark row is hidden when the remark is null or empty, so the row does not leave a blank
    // line.
    holder.remarkView.setVisibility(ObjectUtils.isNotEmpty(order.getRemark()) ? View.VISIBLE : View.GONE);
    AppHelper.INSTANCE.loadImage(holder.coverView, order.getCoverUrl());
    // A null or empty pay date becomes "0", so Long.valueOf gets epoch zero instead of throwing. A
    // value that is not a number still throws NumberFormatException.
    String payDate = TextUtils.isEmpty(order.getPayDate()) ? "0" : order.getPayDate();
    holder.dateView.setText(DateUtils.formatDateTime(Long.valueOf(payDate)) + " 购买");
  }

  @Override
  public int getItemCount() {
    // Before setOrders is first called the list is null, and the adapter reports no rows.
    return orders == null ? 0 : orders.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    private MultiTypeImageView coverView;
    private TextView titleView;
    private TextView remarkView;
    private TextView dateView;

    ViewHolder(View itemView) {
      super(itemView);
      this.coverView = itemView.findViewById(R.id.lecturer_avatar);
      this.titleView = itemView.findViewById(R.id.course_title);
      this.remarkView = itemView.findViewById(R.id.course_introduction);
      this.dateView = itemView.findViewById(R.id.buy_time);
    }
  }
}

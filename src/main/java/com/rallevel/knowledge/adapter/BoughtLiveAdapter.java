/*
 * Binds purchased live-session orders to RecyclerView rows, showing each order's title, reserved
 * phone number, cover image and purchase time. setOrders replaces the list and refreshes every
 * row. appendOrders adds to the end of that list, so setOrders must have been given a non-null
 * list that can grow. openOrderDetails reads the order at a holder's current position and opens
 * OrderDetailsActivity for it, passing the whole order as an extra.
 */
package com.rallevel.knowledge.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.mine.OrderDetailsActivity;
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderBean;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.DateUtils;
import com.rallevel.library.widget.MultiTypeImageView;

import java.util.List;

public class BoughtLiveAdapter extends RecyclerView.Adapter<BoughtLiveAdapter.ViewHolder> {

  private Context context;
  private LayoutInflater inflater;
  private List<BoughtOrderBean> orders;

  public BoughtLiveAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
  }

  public void setOrders(List<BoughtOrderBean> orders) {
    this.orders = orders;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.bought_live_item_layout, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    BoughtOrderBean order = orders.get(position);
    holder.titleView.setText(order.getTitle());
    // The label and number appear only when the mobile value is non-null. An empty string still
    // shows the label with nothing after it, because only null hides the view.
    holder.phoneView.setText(order.getMobile() == null ? "" : "预留手机号：" + order.getMobile());
    holder.phoneView.setVisibility(order.getMobile() == null ? View.GONE : View.VISIBLE);
    AppHelper.INSTANCE.loadImage(holder.coverView, order.getCoverUrl());
    // A null or empty pay date is treated as "0" (epoch zero) so Long.valueOf does not throw.
    // Other text that is not a number still throws NumberFormatException.
    String payDate = TextUtils.isEmpty(order.getPayDate()) ? "0" : order.getPayDate();
    holder.dateView.setText(DateUtils.formatDateTime(Long.valueOf(payDate)) + " 购买");
  }

  @SuppressLint("CheckResult")
  public void openOrderDetails(ViewHolder holder) {
    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a holder that is not bound to a
    // position, and orders.get would then throw.
    int position = holder.getAdapterPosition();
    BoughtOrderBean orderBean = orders.get(position);
    Intent orderDetails = new Intent(context, OrderDetailsActivity.class);
    // The order goes into the intent under the key "live_order_info", and the detail screen has to
    // read it back with that exact key.
    orderDetails.putExtra("live_order_info", orderBean);
    context.startActivity(orderDetails);
  }


  public void appendOrders(List<BoughtOrderBean> orderList) {
    if (orderList != null) {
      orders.addAll(orderList);
      // The new rows start at the old size. If 8 orders gain 4 more, the range runs from 12 - 4 =
      // 8, with a count of 4.
      notifyItemRangeInserted(orders.size() - orderList.size(), orderList.size());
    }
  }

  @Override
  public int getItemCount() {
    return orders == null ? 0 : orders.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    private MultiTypeImageView coverView;
    private TextView titleView;
    private TextView phoneView;
    private TextView dateView;

    ViewHolder(View itemView) {
      super(itemView);
      this.coverView = itemView.findViewById(R.id.lecturer_avatar);
      this.titleView = itemView.findViewById(R.id.live_name_title);
      this.phoneView = itemView.findViewById(R.id.reserve_phone_number);
      this.dateView = itemView.findViewById(R.id.buy_time);
    }
  }
}

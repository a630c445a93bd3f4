/*
 * Binds purchased video orders to RecyclerView rows, showing each order's title, a duration label,
 * a cover image and the purchase time. Rows change only through setOrders, which replaces the list
 * and redraws every row. When no list has been set yet, the adapter reports zero rows.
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

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderBean;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.DateUtils;
import com.rallevel.library.widget.MultiTypeImageView;

import java.util.List;

public class BoughtVideoAdapter extends RecyclerView.Adapter<BoughtVideoAdapter.ViewHolder> {

  private LayoutInflater inflater;
  private List<BoughtOrderBean> orders;

  public BoughtVideoAdapter(Context context) {
    this.inflater = LayoutInflater.from(context);
  }

  public void setOrders(List<BoughtOrderBean> orders) {
    this.orders = orders;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.bought_video_item_layout, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    BoughtOrderBean order = orders.get(position);
    holder.titleView.setText(order.getTitle());
    holder.durationView.setText("08：08");
    AppHelper.INSTANCE.loadImage(holder.coverView, order.getCoverUrl());
    // A missing pay date falls back to "0" so that Long.valueOf has a number to parse. The date
    // then shown comes from DateUtils.formatDateTime(0).
    String payDate = TextUtils.isEmpty(order.getPayDate()) ? "0" : order.getPayDate();
    holder.dateView.setText(DateUtils.formatDateTime(Long.valueOf(payDate)) + " 购买");
  }

  @Override
  public int getItemCount() {
    return orders != null ? orders.size() : 0;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    private MultiTypeImageView coverView;
    private TextView titleView;
    private TextView durationView;
    private TextView dateView;

    /**
     * The same layout id, lecturer_avatar, is used for the cover image as in the other
     * bought-order adapters. Only the title and duration ids differ from theirs.
     */
    ViewHolder(View itemView) {
      super(itemView);
      this.coverView = itemView.findViewById(R.id.lecturer_avatar);
      this.titleView = itemView.findViewById(R.id.video_name_title);
      this.dateView = itemView.findViewById(R.id.buy_time);
      this.durationView = itemView.findViewById(R.id.video_duration);
    }
  }
}

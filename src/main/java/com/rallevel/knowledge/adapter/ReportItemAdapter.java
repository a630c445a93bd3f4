/*
 * Lists market reports with a cover, a title, a city, a report date, a publisher, a publish date
 * and a read count. openReport opens a row's PDF in a viewer and also queries the report's detail.
 * When a response arrives, the local read count goes up by one and the list is redrawn. If the row
 * has no file URL, only a toast is shown. setItems replaces the list without notifying observers,
 * so a new list appears only after the caller refreshes the view.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.api.ReportApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.feature.PDFViewerActivity;
import com.rallevel.knowledge.feature.marketdata.bean.ReportItemBean;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.DateUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ReportItemAdapter extends RecyclerView.Adapter<ReportItemAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ReportItemBean> items;

    public ReportItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setItems(List<ReportItemBean> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.market_data_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ReportItemBean item = this.items.get(i);

        AppHelper.INSTANCE.loadImage(viewHolder.courseImage, item.getCoverUrl());
        viewHolder.titleText.setText(item.getName());
        viewHolder.cityText.setText(item.getCity());
        viewHolder.reportDateText.setText(item.getReportDate());
        RelativeLayout.LayoutParams relLp = (RelativeLayout.LayoutParams) viewHolder.reportDateText.getLayoutParams();
        // Multiplication comes before the integer division. At density 2, 73.5dp becomes 147px,
        // and 5 × 147 = 735, which divided by 16 gives a margin of 45. The margin is reapplied on
        // every bind.
        int margin = 5 * SizeUtils.dp2px(73.5f) / 16;

        relLp.topMargin = margin;
        viewHolder.promulgatorText.setText(item.getPartBody());
        viewHolder.dateText.setText(DateUtils.formatChineseDate(item.getPublishDate()));
        // The count is shown after a fixed label, and the value is the locally held one, which
        // onReportViewed increments.
        viewHolder.viewCountText.setText("阅读" + String.valueOf(item.getViewsCount()));
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public void appendItems(List<ReportItemBean> list) {
        if (list != null) {
            items.addAll(list);
            // The range starts at the old size, so appending 4 items to 6 inserts at positions 6
            // to 9. items must already be set.
            notifyItemRangeInserted(this.items.size() - list.size(), list.size());
        }
    }

    /**
     * The Disposable from subscribe is not kept, which is why the CheckResult lint warning is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    public void openReport(ViewHolder viewHolder) {
        // The item is found from the holder's current adapter position at the time of the call.
        ReportItemBean item = this.items.get(viewHolder.getAdapterPosition());
        String pdfFileUrl = item.getFileUrl();

        if (!TextUtils.isEmpty(pdfFileUrl)) {
            Intent intent = new Intent(context, PDFViewerActivity.class);
            intent.putExtra("pdf_file_url", pdfFileUrl);
            intent.putExtra("title", item.getName());
            context.startActivity(intent);

            // The viewer is started before the query, so it opens whatever the query's outcome.
            // Errors and completion are passed to empty handlers.
            ReportApi.INSTANCE.queryReportDetail(item.getId()).subscribe(response -> onReportViewed(item, response),
                    error -> onError(error), () -> onComplete(), disposable -> onSubscribe(disposable));
        } else {
            ToastUtils.showShort("PDF文件地址不存在");
        }
    }

    private static void onSubscribe(Disposable disposable) throws Exception {
    }

    private static void onError(Throwable error) throws Exception {

    }

    private static void onComplete() throws Exception {

    }

    /**
     * Adds one to the locally held count whatever the response contains, then rebinds every row so
     * the new count shows.
     */
    private void onReportViewed(ReportItemBean item, BaseResponse response) throws Exception {
        item.setViewsCount(item.getViewsCount() + 1);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's seven views once, when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView courseImage;
        private TextView titleText;
        private TextView cityText;
        private TextView reportDateText;
        private TextView promulgatorText;
        private TextView dateText;
        private TextView viewCountText;

        ViewHolder(View v) {
            super(v);
            courseImage = v.findViewById(R.id.course_img);
            titleText = v.findViewById(R.id.title_tv);
            this.reportDateText = v.findViewById(R.id.report_date_tv);
            this.cityText = v.findViewById(R.id.city_tv);
            promulgatorText = v.findViewById(R.id.promulgator_tv);
            dateText = v.findViewById(R.id.date_tv);
            viewCountText = v.findViewById(R.id.view_times);
        }
    }

}

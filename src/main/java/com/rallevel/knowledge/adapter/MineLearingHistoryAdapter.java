/*
 * Binds learning-history entries into swipeable rows with a cover, a type icon, a title, a chapter
 * name, a duration and a played percentage. setItems replaces the list and refreshes all rows, and
 * appendItems adds a page at the end. Tapping a row's delete button closes the swipe menu and
 * hands the entry to the OnDeleteListener from the constructor. The adapter never removes the
 * entry itself, so any removal is up to that listener. The percentage comes from the ratio of
 * history duration to chapter duration, rounded to three decimals.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.feature.mine.learninghistory.type.LearningHistoryBean;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.DateUtils;
import com.rallevel.library.widget.MultiTypeImageView;
import com.rallevel.library.widget.swipeitemlayout.SwipeMenuLayout;

import java.math.BigDecimal;
import java.util.List;

public class MineLearingHistoryAdapter extends RecyclerView.Adapter<MineLearingHistoryAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<LearningHistoryBean> items;
    /**
     * May be null, in which case delete taps only close the menu.
     */
    private OnDeleteListener listener;
    private Context context;

    public MineLearingHistoryAdapter(Context context,OnDeleteListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    public void setItems(List<LearningHistoryBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.learning_history_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        final LearningHistoryBean learningHistoryItemHist = this.items.get(i);
        // Content types 2 and 3 show the video icon, 4 and 5 show the audio icon, and any other
        // value shows the unknown icon.
        if (learningHistoryItemHist.getCourseChapterContentType() == 2 || learningHistoryItemHist.getCourseChapterContentType() == 3) {
            viewHolder.typeImage.setImageResource(R.drawable.history_video);
        } else if (learningHistoryItemHist.getCourseChapterContentType() == 4 || learningHistoryItemHist.getCourseChapterContentType() == 5) {
            viewHolder.typeImage.setImageResource(R.drawable.history_voice);
        } else {
            viewHolder.typeImage.setImageResource(R.drawable.learning_h_unknow_img);
        }
        viewHolder.titleText.setText(learningHistoryItemHist.getName());
        viewHolder.chapterText.setText(learningHistoryItemHist.getCourseChapterName());
        long hisDuration = learningHistoryItemHist.getCourseHistoryDuration();
        long totalDuration = learningHistoryItemHist.getCourseChapterDuration();
        // A zero or negative value on either side skips the division, which also avoids dividing
        // by a zero total, and shows 0%.
        if (totalDuration > 0 && hisDuration > 0) {
            int scale = calculateProgress(totalDuration, hisDuration);
            viewHolder.progressText.setText("已播 " + String.valueOf(scale) + "%");
        }else{
            viewHolder.progressText.setText("已播 0%");
        }
        viewHolder.durationText.setText(DateUtils.formatDuration(learningHistoryItemHist.getCourseChapterDuration() == 0 ? 0 : learningHistoryItemHist.getCourseChapterDuration()));
        AppHelper.INSTANCE.loadImage(viewHolder.coverImage,learningHistoryItemHist.getCoverUrl());

        // The entry is captured at bind time, so a rebound holder gets a new listener for its new
        // entry.
        viewHolder.cancelButton.setOnClickListener((v -> onDeleteClick(viewHolder,learningHistoryItemHist, v)));

        // Heights are only known after layout, so this waits for the next global layout to copy
        // the row's height to the delete button. The listener then unregisters itself so it runs
        // once per bind.
        viewHolder.leftLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams lp = viewHolder.cancelButton.getLayoutParams();
                lp.height = viewHolder.leftLayout.getHeight();
                viewHolder.leftLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void onDeleteClick(ViewHolder holder, LearningHistoryBean item, View v) {
        // The menu is closed before the listener runs, so the row is not left open if the listener
        // changes the list.
        holder.swipeLayout.closeMenu();
        if (listener != null) {
            listener.onDelete(item);
        }
    }

    /**
     * Divides played by total to three decimals with half-up rounding, then multiplies by 100 and
     * truncates. For example, 100 of 300 gives 0.333, which becomes 33.3 and then 33, while 200 of
     * 300 gives 0.667 and then 66. A played value above the total gives more than 100.
     */
    private int calculateProgress(long total, long played) {
        BigDecimal b1 = new BigDecimal(Long.toString(total));
        BigDecimal b2 = new BigDecimal(Long.toString(played));

        return (int) (b2.divide(b1, 3, BigDecimal.ROUND_HALF_UP).floatValue() * 100);
    }

    public void openCourseDetail(ViewHolder holder) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        // The row's current adapter position is looked up at tap time rather than the position it
        // was bound with.
        intent.putExtra("course_id", items.get(holder.getAdapterPosition()).getCourseId());
        context.startActivity(intent);
    }

    public void appendItems(List<LearningHistoryBean> list) {
        if (list != null) {
            items.addAll(list);
            // The inserted range starts at the old size. With 10 items and 5 appended, the size
            // becomes 15, so the range is 10 to 14. setItems must have been called first so that
            // items is not null.
            notifyItemRangeInserted(this.items.size() - list.size(), list.size());
        }
    }

    @Override
    public int getItemCount() {
        // Before setItems is called, the list is empty rather than failing.
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Looks up each row's views once, when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private MultiTypeImageView coverImage;
        private TextView titleText;
        private TextView durationText;
        private TextView progressText;

        private ImageView typeImage;
        private TextView chapterText;

        private LinearLayout cancelButton;
        private LinearLayout leftLayout;
        private SwipeMenuLayout swipeLayout;

        ViewHolder(View v) {
            super(v);
            coverImage = (MultiTypeImageView) v.findViewById(R.id.lecturer_avatar);
            titleText = (TextView) v.findViewById(R.id.course_title);
            chapterText = v.findViewById(R.id.chapter_name);
            typeImage = v.findViewById(R.id.course_type_img);
            durationText = (TextView) v.findViewById(R.id.duration_text);
            progressText = (TextView) v.findViewById(R.id.already_learning_scale);
            progressText = (TextView) v.findViewById(R.id.already_learning_scale);
            cancelButton = (LinearLayout) v.findViewById(R.id.cancel_collect);
            leftLayout = (LinearLayout) v.findViewById(R.id.mLlLeft);
            swipeLayout = (SwipeMenuLayout) v.findViewById(R.id.swipe_menu_layout);
        }
    }

    /**
     * Receives the entry whose delete button was tapped.
     */
    public interface OnDeleteListener {
        void onDelete(LearningHistoryBean learningHistoryItemHist);
    }
}

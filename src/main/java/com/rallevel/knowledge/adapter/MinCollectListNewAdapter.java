/*
 * Shows a user's collected items in one of two row layouts and lets each row be uncollected. The
 * type passed to the constructor is returned for every item, so one list uses a single layout:
 * type 2 binds course rows that open a course page, and type 1 binds video rows that open a case
 * page. Both kinds of opening go through a login check first. Tapping the cancel control removes
 * the row locally and then sends an update to the server. After a successful response, if the list
 * is empty, the fragment set through setFragment is told to show its empty state.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseFragment;
import com.rallevel.knowledge.data.api.MineApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.minemodule.CollectionBean;
import com.rallevel.knowledge.data.glide.GlideApp;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.feature.course.CoursePDFDetailActivity;
import com.rallevel.knowledge.feature.wuproposal.WUCaseDetailsActivity;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.DateUtils;
import com.rallevel.knowledge.util.LogicCodeBlock;
import com.rallevel.knowledge.util.NetworkUtil;
import com.rallevel.library.widget.MultiTypeImageView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MinCollectListNewAdapter extends BaseQuickAdapter<CollectionBean,BaseViewHolder> {
    private Context context;
    /**
     * Chooses the row layout and also the content kind sent to the server when a row is
     * uncollected.
     */
    private int collectType;
    /**
     * Optional; while it is null, an emptied list never triggers the empty-state view.
     */
    private WUBaseFragment fragment;
    public MinCollectListNewAdapter(List<CollectionBean> data, final int type, Context context) {
        super(data);
        this.context = context;
        this.collectType = type;
        // Every item maps to the constructor's type, so a list cannot mix layouts, and the switch
        // in bindItem depends on this value being one of the registered keys.
        setMultiTypeDelegate(new MultiTypeDelegate<CollectionBean>() {
            @Override
            protected int getItemType(CollectionBean collectionBean) {
                return type;
            }
        });
        // Key 2 maps to the course layout and key 1 to the video layout; the case labels in
        // bindItem must stay in step with these keys.
        getMultiTypeDelegate()
                .registerItemType(2, R.layout.collect_new_item_layout)
                .registerItemType(1, R.layout.collect_video_item_layout);
    }

    public void setFragment(WUBaseFragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectionBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, CollectionBean data) {
        switch (holder.getItemViewType()) {
            case 2:
                holder.setText(R.id.promulgator_name, data.getTitle());
                holder.setText(R.id.course_collect_title, data.getName());
                // Course rows pass the collection date straight to the formatter, while video rows
                // below substitute 0 when the date or the duration is null.
                holder.setText(R.id.collect_date, DateUtils.formatDateTime(data.getCollectionsDate()) + " 收藏");

                // The default avatar is shown until the cover image arrives.
                GlideApp.with(context).load(data.getCoverUrl()).placeholder(R.drawable.personal_avatar_def).into((MultiTypeImageView)holder.getView(R.id.lecturer_avatar));
                holder.getView(R.id.collect_item_layout).setOnClickListener((view -> openCourseDetail(data, view)));
                break;
            case 1:
                holder.setText(R.id.course_title, data.getName());
                holder.setText(R.id.voideo_duration, DateUtils.formatDuration(data.getDuration() == null ? 0 : data.getDuration()));
                holder.setText(R.id.collect_date,DateUtils.formatDateTime(data.getCollectionsDate() == null ? 0 : data.getCollectionsDate()) + " 收藏");
                AppHelper.INSTANCE.loadImage((MultiTypeImageView)holder.getView(R.id.video_url),data.getCoverUrl());
                holder.getView(R.id.collect_item_layout).setOnClickListener((view -> openCaseDetail(data, view)));
                break;
        }
        // This is bound outside the switch for both row types, so both layouts must contain a
        // cancel_collect view.
        holder.getView(R.id.cancel_collect).setOnClickListener((view -> onCancelClick(holder, data, view)));
    }

    private void openCourseDetail(CollectionBean data, View view) {
        AppHelper.INSTANCE.requireLogin(LogicCodeBlock.LogicState.COURSE_DETAILS.value, new AppHelper.LoginSuccessCallback() {
            @Override
            public void onLoginSuccess() {
                // A content type of 2 opens the PDF course page, and any other value opens the
                // regular course page; both pages receive the id under course_id.
                Intent intent = new Intent(context, data.getContentType() == 2 ? CoursePDFDetailActivity.class : CourseDetailActivity.class);
                intent.putExtra("course_id", data.getId());
                context.startActivity(intent);
            }
        });
    }

    private void openCaseDetail(CollectionBean data, View view) {
        // The case page starts only from the success callback, so nothing opens unless the login
        // check reports success.
        AppHelper.INSTANCE.requireLogin(LogicCodeBlock.LogicState.CASE_COLLECT.value, new AppHelper.LoginSuccessCallback() {
            @Override
            public void onLoginSuccess() {
                Intent intent = new Intent(context, WUCaseDetailsActivity.class);
                // 案例id
                intent.putExtra("case_id", data.getId());
                context.startActivity(intent);
            }
        });

    }

    private void onCancelClick(BaseViewHolder holder, CollectionBean data, View view) {
        // Offline taps return quietly and leave the row in place.
        if (!NetworkUtil.isConnected(context)) {
            return;
        }

        // A second tap on a row already being removed finds no position and does nothing, so
        // the row is removed and its request sent only once.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The row leaves the list before the request is sent, whatever the request's outcome; only
        // the empty-state check waits for the response.
        getData().remove(position);
        notifyItemRemoved(position);
        cancelCollection(data);
    }

    private void cancelCollection(CollectionBean data) {
        // A collectType of 2 sends "COURSE", and any other value sends "TOPIC_CONTENT". The "0" is
        // passed to the API unchanged.
        MineApi.INSTANCE.updateCollection(data.getId(), collectType == 2 ? "COURSE" : "TOPIC_CONTENT", "0")
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // Because the Observer is raw, onNext receives a plain Object, which is
                        // cast here to BaseResponse.
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(BaseResponse<Object> baseResponse) {
                        // Only code 1 counts as success; other codes and errors show nothing. For
                        // example, removing the only row leaves a size of 0, so a successful
                        // response calls showEmpty if a fragment was set.
                        if (baseResponse.code == 1) {
                            ToastUtils.showShort("成功");
                            if (getData().size() < 1 && fragment != null) {
                                fragment.showEmpty();
                            }
                        }
                    }
                });
    }


}

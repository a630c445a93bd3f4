/*
 * Shows a user's exams in one shared row layout, either as completed exams or as pending ones
 * depending on the type given to the constructor. The list must hold only the bean class that
 * matches that type, because convert casts each item without checking. A completed row shows its
 * submission time only when an end date exists, and a pending row shows a start-to-end range.
 * Tapping either kind opens the same exam details screen with the exam's id.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.wuexam.WUExamCompleteBean;
import com.rallevel.knowledge.data.entity.wuexam.WUExamPendBean;
import com.rallevel.knowledge.feature.wuexam.ExamDetailsActivity;
import com.rallevel.knowledge.util.DateUtils;

public class WUMineExamListAdapter extends BaseQuickAdapter<Object,BaseViewHolder> {

   private Context context;
    //-1 未知， 1已完成 ，2待考试
   private int examType = - 1;

    public WUMineExamListAdapter(Context context,int type) {
        super(R.layout.mine_examlist_item_layout);
        this.context = context;
        // This replaces the field's default, so -1 is never in effect after construction.
        this.examType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {

        // Type 1 casts to WUExamCompleteBean and type 2 to WUExamPendBean, so any other item class
        // throws a ClassCastException. Any other type binds nothing, and the row keeps its layout
        // defaults.
        switch (examType){
            case 1:
                WUExamCompleteBean bean = (WUExamCompleteBean) item;
                helper.setText(R.id.exam_name,bean.getName());
                helper.setText(R.id.exam_state,bean.getExamStatusName());
                // The visibility is reset on every bind, so a recycled row that showed a time is
                // hidden again when the new end date is null.
                helper.setVisible(R.id.exam_time,bean.getEndDate() != null);
                if (bean.getEndDate() != null){
                    helper.setText(R.id.exam_time,"交卷时间：" + DateUtils.formatDateTimeDots(bean.getEndDate()));
                }

                helper.getView(R.id.layout_item).setOnClickListener((view ->  openCompleteExam(bean,view)));
                break;

            case 2:
                WUExamPendBean beanPend = (WUExamPendBean) item;
                helper.setText(R.id.exam_name,beanPend.getName());
                helper.setText(R.id.exam_state,beanPend.getExamStatusName());
                // The pending time is built as start, a dash, then end, each formatted with dots.
                helper.setText(R.id.exam_time,"考试时间：" + DateUtils.formatDateTimeDots(beanPend.getStartDate()) + "-" + DateUtils.formatDateTimeDots(beanPend.getEndDate()));
                helper.getView(R.id.layout_item).setOnClickListener((view ->  openPendingExam(beanPend,view)));
                break;

        }
    }

    /**
     * Both the completed and pending handlers start ExamDetailsActivity and pass the id under the
     * same key.
     */
    private void openCompleteExam(WUExamCompleteBean bean, View view) {
        Intent intent = new Intent(context, ExamDetailsActivity.class);
        intent.putExtra("wuExamDetailId",bean.getId());
        context.startActivity(intent);
    }

    private void openPendingExam(WUExamPendBean bean, View view) {
        Intent intent = new Intent(context, ExamDetailsActivity.class);
        intent.putExtra("wuExamDetailId",bean.getId());
        context.startActivity(intent);
    }
}

/*
 * Shows one exam's details and runs the actions a learner can take on it. initData reads the exam
 * id and stage id from the launching Intent. initViews and onMessageEvent fetch the exam detail by
 * that id. showExamDetail then fills the text views and the attachment and course lists, and sets
 * each button's visibility, label and click handler from examStatus and paperStatus. Button
 * handlers chain ExamApi2 calls with flatMap, then either hand the paper to ExamAnswerActivity and
 * finish this screen or open ExamResultActivity. Attachments are cached in the external cache dir
 * and opened through a FileProvider, and every subscription is passed to addDisposable.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.ExamAttachAdapter;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.download.FileDownloader;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.course.CourseBean;
import com.rallevel.knowledge.data.entity.wuexam.ExamAttachBean;
import com.rallevel.knowledge.data.entity.wuexam.WUExamDetailResponse;
import com.rallevel.knowledge.data.api.ExamApi2;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.feature.course.CoursePDFDetailActivity;
import com.rallevel.knowledge.util.DateUtils;
import com.rallevel.knowledge.util.MimeUtils;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.library.http.model.Progress;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 考试详情
 */
public class ExamDetailsActivity extends WUBaseActivity {

    @BindView(R.id.exam_name_tv)
    TextView examNameTv;
    @BindView(R.id.exam_range)
    TextView examRangeTv;
    @BindView(R.id.exam_date)
    TextView examDateTv;
    @BindView(R.id.exam_duration)
    TextView examDurationTv;
    @BindView(R.id.exam_questions_num)
    TextView examQuestionNumTv;
    @BindView(R.id.exam_total_score)
    TextView examTotalScoreTv;
    @BindView(R.id.exam_pass_score)
    TextView examPassScoreTv;
    @BindView(R.id.exam_make_up_times)
    TextView examMakeUpTimesTv;
    @BindView(R.id.exam_requirements)
    TextView examRequirementsTv;
    @BindView(R.id.exam_description)
    TextView examDescriptionTv;
    @BindView(R.id.examAttachRcView)
    RecyclerView examAttachRv;
    @BindView(R.id.exam_button1)
    TextView examButton1;
    @BindView(R.id.exam_button2)
    TextView examButton2;
    @BindView(R.id.ll_data)
    LinearLayout mLlExamData;
    @BindView(R.id.ll_course)
    LinearLayout mLlExamCourse;
    @BindView(R.id.mRcvExamCourse)
    RecyclerView mRcvExamCourse;

    /**
     * Filled by showExamDetail with the exam's attachments. Clicks go to onAttachItemClick, and
     * the list is redrawn after a download completes.
     */
    private ExamAttachAdapter attachAdapter;
    /**
     * Holds the exam's course list, shown in a two-column grid; clicks go to onCourseItemClick.
     */
    private ExamCourseAdapter examCourseAdapter;

    // 考试 Id
    private long examDetailId;

    /**
     * Stage id from the Intent, or -1 when it is absent. Only the continue and retake paths
     * forward it to ExamAnswerActivity; the first start does not.
     */
    private long stageId;

    @Override
    public int getEmptyIconRes() {
        return R.drawable.empty_learning_history;
    }

    @Override
    public String getEmptyContent() {
        return "空空如也~~";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wuexamdetails_layout;
    }

    @Override
    @SuppressLint("CheckResult")
    protected void initData(Bundle savedInstanceState) {
        // Both extras default to -1 when the Intent lacks them. examDetailId is the id that the
        // fetches in initViews and onMessageEvent send.
        examDetailId = getIntent().getLongExtra("wuExamDetailId", -1);
        stageId = getIntent().getLongExtra("stageId", -1);
        // Vertical scrolling is turned off in both lists, so neither scrolls by itself.
        examAttachRv.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Two columns, so four courses lay out as two rows.
        mRcvExamCourse.setLayoutManager(new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        attachAdapter = new ExamAttachAdapter();
        examCourseAdapter = new ExamCourseAdapter();
        examAttachRv.setAdapter(attachAdapter);
        mRcvExamCourse.setAdapter(examCourseAdapter);
        examCourseAdapter.setOnItemClickListener(this::onCourseItemClick);
        attachAdapter.setOnItemClickListener(this::onAttachItemClick);
    }

    private void onCourseItemClick(BaseQuickAdapter adapter, View view, int position) {
        CourseBean bean = (CourseBean) adapter.getItem(position);
        // contentType 2 opens the PDF course screen, and any other value, including 0, opens the
        // general course screen. Both receive the course id under "course_id".
        int type = bean.getContentType();
        Class<?> clazz = type == 2 ? CoursePDFDetailActivity.class : CourseDetailActivity.class;
        Intent intent = new Intent(this, clazz);
        intent.putExtra("course_id", bean.getId());
        startActivity(intent);
    }

    private void onAttachItemClick(BaseQuickAdapter adapter, View view, int position) {
        ExamAttachBean item = (ExamAttachBean) adapter.getItem(position);
        openAttach(item);
    }

    @SuppressLint("CheckResult")
    private void openAttach(ExamAttachBean item) {
        File cacheDir = getExternalCacheDir();
        // The local name is the file name from the server, placed under the external cache dir, so
        // a file downloaded once is reused on later taps.
        File file = new File(cacheDir.getAbsolutePath() + File.separator + item.getFileName());
        // A name that resolves outside the cache dir, for example one containing "../", is dropped
        // with no message shown.
        if (!isInsideDir(cacheDir, file)) {
            return;
        }
        if (FileUtils.isFileExists(file)) {
            openFile(file);
        } else {
            // The completion callback opens the same path that passed the check above. The loading
            // dialog is shown on subscribe, the progress callback does nothing, and an error shows a message.
            FileDownloader.INSTANCE
                    .download(this, item.getFileUrl(), item.getFileName())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::onDownloadSubscribe)
                    .doFinally(this::hideLoading)
                    .subscribe(ExamDetailsActivity::onDownloadProgress, ExamDetailsActivity::onDownloadError,
                            () -> onDownloadComplete(file), this::addDisposable);
        }
    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved before the check. The
     * separator appended to the base keeps a sibling such as "/cache2/x" from passing as inside
     * "/cache", and a file equal to the dir itself also fails. Any IOException while resolving
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void onDownloadSubscribe(Disposable disposable) throws Exception {
        showLoadingDialog(false);
    }

    private static void onDownloadProgress(Progress progress) throws Exception {

    }

    private static void onDownloadError(Throwable throwable) throws Exception {
        ToastUtils.showShort("文件下载失败");
    }

    private void onDownloadComplete(File file) throws Exception {
        // Redraws the attachment list before opening the downloaded file.
        attachAdapter.notifyDataSetChanged();
        openFile(file);
    }

    private void openFile(File file) {
        // The type is derived from the path alone. An empty or null result means no viewer can be
        // chosen, so a message is shown instead.
        String mime = MimeUtils.getMimeType(file.getAbsolutePath());
        if (ObjectUtils.isEmpty(mime)) {
            ToastUtils.showShort("文件格式未知，无法打开");
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK starts the viewer in its own task, and the read grant lets the viewer
                // read the content Uri, which points into this app's storage.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths. That case, and ActivityNotFoundException when no
                // app handles the type, are both handled by the catch below.
                Uri uri = FileProvider.getUriForFile(this, "com.rallevel.knowledge.FileProvider", file);
                intent.setDataAndType(uri, mime);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showShort("未找到能打开该文件的第三方软件");
            }
        }
    }

    @Override
    public void initViews() {
        // Initial load: the page's loading state shows on subscribe, a response switches to
        // content and renders it, and any error switches to the error state.
        ExamApi2.INSTANCE.getExamDetail(examDetailId)
                .doOnSubscribe(this::onLoadSubscribe)
                .subscribe(new Observer<BaseResponse<WUExamDetailResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<WUExamDetailResponse> response) {
                        showContent();
                        showExamDetail(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void onLoadSubscribe(Disposable disposable) throws Exception {
        showLoading();
    }

    @SuppressLint("CheckResult")
    private void showExamDetail(BaseResponse<WUExamDetailResponse> response) {
        // Each section is hidden when its list is null or empty, so an exam without attachments or
        // courses shows neither block.
        if (ObjectUtils.isNotEmpty(response.data.getExamAttach())) {
            mLlExamData.setVisibility(View.VISIBLE);
            attachAdapter.replaceData(response.data.getExamAttach());
        } else {
            mLlExamData.setVisibility(View.GONE);
        }
        if (ObjectUtils.isNotEmpty(response.data.getExamCourseList())) {
            mLlExamCourse.setVisibility(View.VISIBLE);
            examCourseAdapter.replaceData(response.data.getExamCourseList());
        } else {
            mLlExamCourse.setVisibility(View.GONE);
        }
        String name = response.data.getName(); // 名字
        long endTime = response.data.getEndDate(); // 结束时间
        long examId = response.data.getId(); // 考试id
        long startTime = response.data.getStartDate(); // 开始时间

        long duration = response.data.getDuration(); // 时长
        int durationType = response.data.getDurationType(); // 时长类型
        String examScopeName = response.data.getExamScopeName(); // 考试范围

        int questionCount = response.data.getQuestionCount();
        int totalScore = response.data.getTotalScore();
        int passScore = response.data.getPassScore();

        int makeUpTimes = response.data.getExamTimes();
        int examTimes = response.data.getExamTimes();
        // Remaining retakes. The count appears in the retake label, and a value of 0 disables that
        // button.
        int restExamTime = response.data.getOverExamTimes();

        int isViewAnswer = response.data.isViewAnswer();
        // Only 1 counts as true; any other value, such as 0 or 2, is false.
        boolean viewAnswer = isViewAnswer == 1;
        String description = response.data.getDescription();

        // 考试要求
        String notice = response.data.getNotice();


        examNameTv.setText(name);
        examRangeTv.setText("考试范围：" + examScopeName);
        examDateTv.setText(DateUtils.formatDateTimeDots(startTime) + " - " + DateUtils.formatDateTimeDots(endTime));
        // durationType 0 means unlimited. Type 1 treats duration as milliseconds and shows whole
        // minutes, and type 2 shows duration as seconds per question; any other value leaves the
        // previous text. The division truncates: 5,400,000 ms gives 5400 s and 90 minutes, while
        // 90,500 ms gives 90 s and only 1 minute.
        switch (durationType) {
            case 0:
                examDurationTv.setText("时长：无限制");
                break;
            case 1:
                examDurationTv.setText("时长：" + duration / 1000 / 60 + "分钟");
                break;
            case 2:
                examDurationTv.setText("时长：每道题" + duration + "秒");
                break;
            default:
                break;
        }

        examQuestionNumTv.setText("数量：" + questionCount + "题");
        examTotalScoreTv.setText("总分：" + totalScore + "分");
        examPassScoreTv.setText("及格分：" + passScore + "分");
        examMakeUpTimesTv.setText("补考次数：" + makeUpTimes);
        // A null or empty notice or description displays a fixed placeholder word instead.
        examRequirementsTv.setText("考试要求：" + (ObjectUtils.isEmpty(notice) ? "无" : notice));
        examDescriptionTv.setText("描述：" + (ObjectUtils.isEmpty(description) ? "无" : description));

        int examStatus = response.data.getExamStatus();
        int paperStatus = response.data.getPaperStatus();

        // examStatus 2 and 4 show a disabled first button with the start or end time, and 1 offers
        // registration. Status 3 depends on paperStatus. Any other status, or status 3 with
        // paperStatus outside 1 to 4, leaves both buttons as they were. Each branch resets
        // visibility, enabled state, text and listener, because this method runs again after
        // registration and on refresh events.
        if (examStatus == 2) {
            // 未开始
            examButton1.setVisibility(View.VISIBLE);
            examButton2.setVisibility(View.GONE);
            examButton1.setEnabled(false);
            // Formats the start time as year-month-day and 24-hour hours:minutes, in the device's
            // default locale.
            examButton1.setText("未开始" + TimeUtils.millis2String(startTime, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())));
        } else if (examStatus == 4) {
            // 已经结束
            examButton1.setVisibility(View.VISIBLE);
            examButton2.setVisibility(View.GONE);
            examButton1.setEnabled(false);
            examButton1.setText("已结束" + TimeUtils.millis2String(endTime, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())));
        } else if (examStatus == 1) {
            // 未报名
            examButton1.setVisibility(View.VISIBLE);
            examButton2.setVisibility(View.GONE);
            examButton1.setEnabled(true);
            examButton1.setText("开始报名");
            examButton1.setOnClickListener(v -> onRegisterClick(examId, v));
        } else if (examStatus == 3) {
            if (paperStatus == 1) {
                // 未考试
                examButton1.setVisibility(View.VISIBLE);
                examButton2.setVisibility(View.GONE);
                examButton1.setEnabled(true);
                examButton1.setText("开始考试");
                examButton1.setOnClickListener(v -> onStartExamClick(examId, v));
            } else if (paperStatus == 2) {
                // 继续考试
                examButton1.setVisibility(View.VISIBLE);
                examButton2.setVisibility(View.GONE);
                examButton1.setEnabled(true);
                examButton1.setText("继续考试");
                examButton1.setOnClickListener(v -> onContinueExamClick(examId, v));
            } else if (paperStatus == 3 || paperStatus == 4) {
                // When examTimes is 0, only a result button is offered. Otherwise the first button
                // is the retake and the second opens the results.
                if (examTimes == 0) {
                    // 只显示查看结果、不显示重考按钮
                    examButton1.setVisibility(View.VISIBLE);
                    examButton2.setVisibility(View.GONE);
                    examButton1.setEnabled(true);
                    examButton1.setText("查看结果");
                    examButton1.setOnClickListener(v -> openResult(response, v));
                } else {
                    // 是否允许查看正确答案
                    examButton1.setVisibility(viewAnswer ? View.GONE : View.VISIBLE);
                    examButton2.setVisibility(View.VISIBLE);
                    // When restExamTime is 0, the retake button stays visible with a count of 0
                    // but cannot be pressed.
                    examButton1.setEnabled(restExamTime != 0);
                    examButton2.setEnabled(true);
                    examButton1.setText("重考(剩余" + restExamTime + "次)");
                    examButton2.setText("查看结果");
                    examButton1.setOnClickListener(v -> onRetakeClick(examId, v));
                    examButton2.setOnClickListener(v -> openResultFromButton(response, v));
                }
            }
        }
    }

    private static void onRegisterComplete() throws Exception {

    }

    /**
     * Registers, then fetches the detail again; flatMap runs the second call only after enrollment
     * succeeds. The fresh response redraws the page through showExamDetail, which replaces this
     * button with the status-3 choices once the server reports that status. The dialog shows on
     * subscribe and hides in doFinally after success, error or disposal; errors show nothing else.
     */
    private void onRegisterClick(long examId, View view) {
        ExamApi2.INSTANCE.enrollExam(examId)
                .flatMap(feed -> ExamApi2.INSTANCE.getExamDetail(examId))
                .doOnSubscribe(this::onRegisterSubscribe)
                .doFinally(this::onRegisterFinish)
                .subscribe(this::onRegisterSuccess,
                        ExamDetailsActivity::onRegisterError,
                        ExamDetailsActivity::onRegisterComplete,
                        this::addDisposable);
    }

    private void onRegisterSubscribe(Disposable disposable) throws Exception {
        showDefaultLoading();
    }

    private void onRegisterFinish() throws Exception {
        hideLoading();
    }

    private void onRegisterSuccess(BaseResponse response) throws Exception {
        showExamDetail(response);
        ToastUtils.showShort("报名成功");
    }

    private static void onRegisterError(Throwable throwable) throws Exception {

    }

    /**
     * Marks the exam started, then loads the paper, which openExamAnswer forwards. If startExam
     * fails, getExamPaper is never called.
     */
    private void onStartExamClick(long examId, View view) {
        ExamApi2.INSTANCE
                .startExam(examId)
                .flatMap(feed -> ExamApi2.INSTANCE.getExamPaper(examId))
                .doOnSubscribe(this::onStartExamSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(this::openExamAnswer,
                        ExamDetailsActivity::onStartExamError,
                        ExamDetailsActivity::onStartExamComplete,
                        this::addDisposable);
    }

    private static void onStartExamComplete() throws Exception {

    }

    private void onStartExamSubscribe(Disposable disposable) throws Exception {
        showDefaultLoading();
    }

    private static void onStartExamError(Throwable throwable) throws Exception {

    }

    /**
     * Passes the paper data and the response's server timestamp to the answer screen, then
     * finishes this one so that back does not return here. stageId is not passed on this path.
     */
    private void openExamAnswer(BaseResponse response) throws Exception {
        Intent intent = new Intent(this, ExamAnswerActivity.class);
        intent.putExtra("exam_paper_info", (Serializable) response.data);
        intent.putExtra("server_time", response.timestamp);
        startActivity(intent);
        finish();
    }

    /**
     * Resumes a paper already in progress: it fetches the paper without calling startExam, then
     * opens the answer screen with stageId.
     */
    private void onContinueExamClick(long examId, View view) {
        ExamApi2.INSTANCE
                .getExamPaper(examId)
                .doOnSubscribe(this::onContinueExamSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(this::openExamAnswerWithStage,
                        ExamDetailsActivity::onContinueExamError,
                        ExamDetailsActivity::onContinueComplete,
                        this::addDisposable);
    }

    private static void onContinueComplete() throws Exception {

    }

    private void onContinueExamSubscribe(Disposable disposable) throws Exception {
        showDefaultLoading();
    }

    private static void onContinueExamError(Throwable throwable) throws Exception {

    }

    private void openExamAnswerWithStage(BaseResponse response) throws Exception {
        Intent intent = new Intent(this, ExamAnswerActivity.class);
        intent.putExtra("exam_paper_info", (Serializable) response.data);
        intent.putExtra("server_time", response.timestamp);
        intent.putExtra("stageId", stageId);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the result screen with this exam's id and name; this activity stays open.
     */
    private void openResult(BaseResponse<WUExamDetailResponse> response, View v) {
        Intent intent = new Intent(this, ExamResultActivity.class);
        intent.putExtra("wuExamDetailId", response.data.getId());
        intent.putExtra("wuExamName", response.data.getName());
        startActivity(intent);

    }

    // 重置试卷后重新开始考试，再获取试卷
    private void onRetakeClick(long examId, View view) {
        // The three calls run strictly in order through flatMap: reset the paper, start the exam
        // again, then load the new paper. A failure at any step skips the rest and ends in
        // onRetakeError, and doFinally hides the dialog either way.
        ExamApi2.INSTANCE
                .reenterExamPaper(examId)
                .flatMap(reenter -> ExamApi2.INSTANCE.startExam(examId))
                .flatMap(start -> ExamApi2.INSTANCE.getExamPaper(examId))
                .doOnSubscribe(this::onRetakeSubscribe)
                .doFinally(this::hideLoading)
                .subscribe(this::openRetakeAnswer,
                        ExamDetailsActivity::onRetakeError,
                        ExamDetailsActivity::onRetakeComplete,
                        this::addDisposable);
    }

    private static void onRetakeComplete() throws Exception {

    }

    private void onRetakeSubscribe(Disposable disposable) throws Exception {
        showDefaultLoading();
    }

    private static void onRetakeError(Throwable throwable) throws Exception {

    }

    /**
     * Sends the same extras as openExamAnswerWithStage, including stageId, and this screen also
     * finishes.
     */
    private void openRetakeAnswer(BaseResponse response) throws Exception {
        Intent intent = new Intent(this, ExamAnswerActivity.class);
        intent.putExtra("exam_paper_info", (Serializable) response.data);
        intent.putExtra("server_time", response.timestamp);
        intent.putExtra("stageId", stageId);
        startActivity(intent);
        finish();
    }

    /**
     * Same target and extras as openResult; the second button uses it in the retake layout.
     */
    private void openResultFromButton(BaseResponse<WUExamDetailResponse> response, View v) {
        Intent intent = new Intent(this, ExamResultActivity.class);
        intent.putExtra("wuExamDetailId", response.data.getId());
        intent.putExtra("wuExamName", response.data.getName());
        startActivity(intent);
    }

    @Override
    public boolean hasLoadManager() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "考试详情";
    }

    @Override
    public void onMessageEvent(MessageEvent messageEvent) {
        super.onMessageEvent(messageEvent);
        // Event code 2583 triggers a quiet re-fetch. Unlike initViews, it does not switch between
        // the loading, content and error states, and it ignores failures, so the page keeps its
        // last data.
        if (messageEvent.getCode() == 2583) {
            ExamApi2.INSTANCE.getExamDetail(examDetailId).subscribe(new Observer<BaseResponse<WUExamDetailResponse>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onNext(BaseResponse<WUExamDetailResponse> response) {
                    showExamDetail(response);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}

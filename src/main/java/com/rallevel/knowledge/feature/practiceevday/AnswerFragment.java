/*
 * Shows one practice exercise, with its type label, its stem and its option list, and lets the
 * user submit a choice. The host calls setExercise, setNavigation and setAnswer before the lazy
 * view is built; initData sets up the option RecyclerView and initLazyView fills it from the
 * exercise. Tapping sureNext goes through checkSelection, which submits the selection until the
 * server accepts it; after that, taps reach the listener's onNextClick. A successful submit shows
 * the correct option letters, the marked options and the explanation.
 */
package com.rallevel.knowledge.feature.practiceevday;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.ExerciseOptionItemAdapter;
import com.rallevel.knowledge.data.api.ExamApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.dailypractice.ExercisesResponse;
import com.rallevel.knowledge.feature.practiceevday.type.ExerciseOptionBean;
import com.rallevel.knowledge.widget.AnswerOptionItemDecoration;
import com.rallevel.library.base.fragment.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerFragment extends BaseFragment {

    @BindView(R.id.topic_type_text)
    TextView topicTypeText;  //topic type 选择题类型
    @BindView(R.id.topic_content)
    TextView topicContent;   //题目
    @BindView(R.id.option_recyclerview)
    RecyclerView recyclerView; //选项列表
    @BindView(R.id.correct_answer)
    TextView correctAnswer;  //正确答案
    @BindView(R.id.resolve_prompt)
    TextView resolvePrompt;  //解析
    @BindView(R.id.sure_next)
    TextView sureNext;


    private String explanation = null; //解析
    private int exerciseId;       //题目ID
    private int questionType;    //题目类型
    private String exerciseName;     //题目名称
    /**
     * Set through setAnswer and parsed with Integer.valueOf as the last submit argument, so it
     * must hold an integer string before a submit.
     */
    private String answer;
    private ExercisesResponse exercise;

    private List<ExerciseOptionBean> options;

    private ExerciseOptionItemAdapter optionAdapter;

    /**
     * Stays false until a submit returns code 1; after that, taps on sureNext go straight to the
     * listener.
     */
    private boolean answered = false;
    /**
     * These are only defaults: handleResponse compares nextIndex with currentIndex + 1, and -2
     * never equals -1 + 1.
     */
    private int currentIndex = -1;
    private int nextIndex = -2;
    private OnNextListener listener;

    public interface OnNextListener {
        void onNextClick();
    }

    public void setNavigation(int currentIndex, OnNextListener listener) {
        this.listener = listener;
        this.currentIndex = currentIndex;
    }

    public void setExercise(int nextIndex, ExercisesResponse exercise) {
        this.exercise = exercise;
        this.nextIndex = nextIndex;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.answerfragment_layout;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        optionAdapter = new ExerciseOptionItemAdapter(_mActivity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(optionAdapter);

        // Spacing between options comes from the lib_dim15 dimension; nested scrolling is turned
        // off so the option list does not take nested scroll events itself.
        recyclerView.addItemDecoration(new AnswerOptionItemDecoration(getActivity().getResources().getDimension(R.dimen.lib_dim15)));
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initLazyView() {
        questionType = exercise.getType();                                  // 题目类型
        explanation = exercise.getExplanation();                            // 解析
        exerciseId = exercise.getId();                                      // 题目id
        exerciseName = exercise.getName();                                  // 题目信息
        options = exercise.getOptions();                        // 题目选项信息

        // A null or empty option list leaves the adapter as it was.
        if (options != null && options.size() > 0) {
            optionAdapter.setOptions(options);
            optionAdapter.notifyDataSetChanged();
        }

        // Type 0 is single choice and any other value gets the multiple-choice label;
        // setSelectMode below gets the same type value.
        topicTypeText.setText(questionType == 0 ? getActivity().getResources().getString(R.string.single_choice_text) : getActivity().getResources().getString(R.string.multiple_choice_text));
        topicContent.setText(exerciseName);
        optionAdapter.setSelectMode(questionType);
    }

    /**
     * For single choice ss is one option index. For type 1 it is a comma-separated index list with
     * a trailing comma, so "0,2," becomes "0,2" and then the letters from getOptionLetter for 0
     * and 2, joined with no separator.
     */
    private void showCorrectAnswer(String ss) {
        if (questionType == 0) {
            correctAnswer.setText(buildHighlightedAnswer("" + optionAdapter.getOptionLetter(Integer.valueOf(ss))));
        } else if (1 == questionType) {
            ss = ss.substring(0, ss.length() - 1);
            String[] arr = ss.split(",");
            String label = "";
            for (String anArr : arr) {
                label += optionAdapter.getOptionLetter(Integer.valueOf(anArr));
            }
            correctAnswer.setText(buildHighlightedAnswer("" + label));
        }
    }


    @OnClick(R.id.sure_next)
    public void onClickControListener() {
        if (!checkSelection())
            return;
        if (null != listener) listener.onNextClick();
    }

    /**
     * Returns true only once answered is set. Before that, a valid selection starts submitAnswer
     * but still returns false, so the tap that submits never advances. Single choice needs a
     * selected position other than -1.
     */
    private boolean checkSelection() {
        if (answered) return true;
        if (0 == questionType) {
            if (optionAdapter.getSelectedPosition() == -1) {
                ToastUtils.showShort("请至少选择一个选项");
                return false;
            }
            submitAnswer(answer);
        } else {
            if (optionAdapter.getSelectedCount() < 0) {
                ToastUtils.showShort("请至少选择一个选项");
                return false;
            }
            submitAnswer(answer);
        }
        return false;
    }

    /**
     * Single choice sends the selected option's id. Other types take the getSelectedStates keys
     * whose value is true and join their characters with commas, so keys 3 and 5 give "3,5", in
     * HashMap iteration order.
     */
    private void submitAnswer(String answer) {
        String selectedAllOptions = "";
        if (questionType == 0) {
            selectedAllOptions = "" + optionAdapter.getSelectedOption().getId();
        } else {
            HashMap<Integer, Boolean> map = optionAdapter.getSelectedStates();
            StringBuffer strBuff = new StringBuffer();
            for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
                if (entry.getValue()) {
                    strBuff.append(entry.getKey());
                }
            }
            StringBuffer stringBuffer = new StringBuffer();
            String str = strBuff.toString();
            for (int i = 0; i < str.length(); i++) {
                if (i == str.length() - 1) {
                    stringBuffer.append(str.charAt(i));
                } else {
                    stringBuffer.append(str.charAt(i) + ",");
                }
            }
            selectedAllOptions = stringBuffer.toString();
        }

        // Created on the first option so no leading comma is written; options with ids 11, 12 and
        // 13 give "11,12,13".
        StringBuilder optionIds = null;
        for (ExerciseOptionBean optionBean : exercise.getOptions()) {
            if (optionIds == null) {
                optionIds = new StringBuilder();
                optionIds.append(optionBean.getId());
            } else {
                optionIds.append("," + optionBean.getId());
            }
        }

        // onError is empty, so a failed submit leaves answered false and the next tap submits
        // again.
        ExamApi.INSTANCE.submitAnswer(exercise.getId(),
                selectedAllOptions, optionIds.toString(), Integer.valueOf(answer))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    public void handleResponse(BaseResponse<Object> response) {
                        // Only code 1 counts as accepted; any other code leaves the fragment
                        // unanswered, so the user can submit again.
                        if (response.code == 1) {
                            answered = true;
                            if (nextIndex == currentIndex + 1)
                                sureNext.setText("");
                            else
                                sureNext.setText("");

                            // The indices passed on are positions in options, not ids. For single
                            // choice each correct option calls showCorrectAnswer, so the last
                            // correct one is what stays shown.
                            if (questionType == 0) {
                                for (int j = 0; j < options.size(); j++) {
                                    if (options.get(j).getIsCorrent() == 1) {
                                        showCorrectAnswer("" + j);
                                    }
                                }
                            } else {
                                // Builds a list such as "1,3," with a trailing comma, which
                                // showCorrectAnswer removes.
                                StringBuffer buffer = new StringBuffer();
                                for (int j = 0; j < options.size(); j++) {
                                    if (options.get(j).getIsCorrent() == 1)
                                        buffer.append(j + ",");
                                }
                                showCorrectAnswer(buffer.toString());
                            }
                            optionAdapter.setShowResult(true);
                            optionAdapter.notifyDataSetChanged();
                            if (explanation != null && !TextUtils.isEmpty(explanation)) {
                                resolvePrompt.setText("" + explanation);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * indexOf("") is 0, so the colorAccent span runs from index 1 to the end and the first
     * character keeps the default color.
     */
    private SpannableString buildHighlightedAnswer(String text) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
        spannableString.setSpan(colorSpan, text.indexOf("") + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private String toChoiceLabel(String d) {
        String ss = "";
        switch (d) {
            case "1":
                ss = "";
                break;
            case "2":
                ss = "";
                break;
            case "3":
                ss = "";
                break;
            case "4":
                ss = "";
                break;
            case "5":
                ss = "";
                break;
            case "6":
                ss = "";
                break;
            case "7":
                ss = "";
                break;
            case "8":
                ss = "";
                break;
            case "9":
                ss = "";
                break;
        }
        return ss;
    }

}

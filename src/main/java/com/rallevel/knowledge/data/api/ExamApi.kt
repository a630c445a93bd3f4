/*
 * Builds the daily-practice exam calls in the same pattern. Each function posts to a named action
 * through OkGo, with form params for most calls, and returns an Observable of the body parsed by
 * its own empty ResponseCallback subclass. Questions come either from one library id or as a
 * comprehensive set. Answers are posted back through submitAnswer. The object keeps no state.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.dailypractice.AnswerCountResponse
import com.rallevel.knowledge.data.entity.dailypractice.ExercisesResponse
import com.rallevel.knowledge.feature.practiceevday.type.SpecialPracticeItem
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable

/**
 * 今日一练模块API
 */
object ExamApi {

    /**
     * Sends no form parameters and returns the answer counts as a single AnswerCountResponse.
     */
    fun fetchAnswerStatistics(): Observable<BaseResponse<AnswerCountResponse>> =
            OkGo.post<BaseResponse<AnswerCountResponse>>("examAnswerStatistics")
                    .converter(AnswerStatisticsConverter())
                    .adapt(ObservableBody())

    /**
     * mode is the only filter and is sent as given. The result is parsed straight into
     * SpecialPracticeItem, a type from the feature layer rather than from an entity package.
     */
    fun fetchExamLibrary(mode: String): Observable<BaseResponse<List<SpecialPracticeItem>>> =
            OkGo.post<BaseResponse<List<SpecialPracticeItem>>>("examLibraryQuery")
                    .params(
                            HttpParams().apply {
                                put("mode", mode)
                            }
                    )
                    .converter(ExamLibraryConverter())
                    .adapt(ObservableBody())

    /**
     * 通过题库id获取题目
     */
    fun fetchSpecialQuestions(id: String?): Observable<BaseResponse<List<ExercisesResponse>>> =
            OkGo.post<BaseResponse<List<ExercisesResponse>>>("examSpecialQuestionQuery")
                    .params(
                            HttpParams().apply {
                                // A null id is handed to put as is under the libraryId key.
                                put("libraryId", id)
                            }
                    )
                    .converter(SpecialQuestionConverter())
                    .adapt(ObservableBody())

    /**
     * 获取综合题目
     */
    fun fetchComprehensiveQuestions(params: String?): Observable<BaseResponse<List<ExercisesResponse>>> =
            OkGo.post<BaseResponse<List<ExercisesResponse>>>("examComprehensiveQuery")
                    .converter(ComprehensiveQuestionConverter())
                    .adapt(ObservableBody())

    /**
     * Posts one answer. questionType is sent under the answer key and option under optionIds,
     * alongside id and answerType, and all of them are nullable.
     */
    fun submitAnswer(id: Int?, questionType: String?,
                     option: String?, answerType: Int?): Observable<BaseResponse<Any>> =
            OkGo.post<BaseResponse<Any>>("examQuestionAnswer")
                    .params(
                            HttpParams().apply {
                                put("id", id)
                                put("answer", questionType)
                                put("answerType", answerType)
                                put("optionIds", option)
                            }
                    )
                    .converter(SubmitAnswerConverter())
                    .adapt(ObservableBody())

    /**
     * As in CourseApi, these converters only fix the parsed type for one call each. Calls with the
     * same result type still get separate classes.
     */
    private class SubmitAnswerConverter : ResponseCallback<BaseResponse<Any>>()

    private class ComprehensiveQuestionConverter : ResponseCallback<BaseResponse<List<ExercisesResponse>>>()

    private class SpecialQuestionConverter : ResponseCallback<BaseResponse<List<ExercisesResponse>>>()

    private class AnswerStatisticsConverter : ResponseCallback<BaseResponse<AnswerCountResponse>>()

    private class ExamLibraryConverter : ResponseCallback<BaseResponse<List<SpecialPracticeItem>>>()

}

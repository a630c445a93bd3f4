/*
 * Wraps the exam endpoints as Rx observables. Every method packs its arguments into an HttpParams
 * form, posts it with OkGo to a fixed relative endpoint, and decodes the body through its own
 * ResponseCallback subclass into a typed BaseResponse. It then adapts the call into an Observable.
 * Each call builds a fresh params object and converter, so the object keeps no state, and the code
 * enforces no order among start, paper, submit and result calls.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.wuexam.WUExamCompleteListResponse
import com.rallevel.knowledge.data.entity.wuexam.WUExamDetailResponse
import com.rallevel.knowledge.data.entity.wuexam.WUExamPaperResponse
import com.rallevel.knowledge.data.entity.wuexam.WUExamPendListResponse
import com.rallevel.knowledge.data.entity.wuexam.WUExamResultResponse
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable
import org.json.JSONArray

object ExamApi2 {

    /**
     * Empty subclass that fixes BaseResponse<WUExamPendListResponse> in its superclass
     * declaration. Unlike a call-site type argument, a superclass type argument survives erasure
     * and can be read back by reflection. Every converter here follows this pattern, one per
     * method, even where several share BaseResponse<Any>.
     */
    private class PendingExamListConverter : ResponseCallback<BaseResponse<WUExamPendListResponse>>()

    /**
     * 0.获取待办考试列表
     */
    fun getPendingExams(pageSize: Int, pageNum: Int): Observable<BaseResponse<WUExamPendListResponse>> {
        /**
         * run returns its last expression, so the trailing this is what makes the block yield the
         * filled HttpParams; without it params would hold the result of the last put.
         */
        val params = HttpParams().run {
            // Argument order is pageSize then pageNum, the reverse of TopicApi's paged calls, so
            // getPendingExams(10, 1) asks for page 1 with 10 items.
            put("pageSize", pageSize)
            put("pageNum", pageNum)
            this
        }
        /**
         * The explicit type argument ties the request, the converter and the Observable returned
         * by adapt to the same response type, so it must match the converter's declaration.
         */
        return OkGo.post<BaseResponse<WUExamPendListResponse>>("userWaitExamQuery")
            .params(params)
            .converter(PendingExamListConverter())
            .adapt(ObservableBody())
    }

    private class FinishedExamListConverter : ResponseCallback<BaseResponse<WUExamCompleteListResponse>>()

    /**
     * 1.获取已完成考试列表
     */
    fun getFinishedExams(pageSize: Int, pageNum: Int): Observable<BaseResponse<WUExamCompleteListResponse>> {
        val params = HttpParams().run {
            put("pageSize", pageSize)
            put("pageNum", pageNum)
            this
        }
        return OkGo.post<BaseResponse<WUExamCompleteListResponse>>("userFinishExamQuery")
            .params(params)
            .converter(FinishedExamListConverter())
            .adapt(ObservableBody())
    }

    private class ExamDetailConverter : ResponseCallback<BaseResponse<WUExamDetailResponse>>()

    /**
     * 2.获取考试详情
     */
    fun getExamDetail(id: Long): Observable<BaseResponse<WUExamDetailResponse>> {
        val params = HttpParams().run {
            put("id", id)
            this
        }
        return OkGo.post<BaseResponse<WUExamDetailResponse>>("userExamDetail")
            .params(params)
            .converter(ExamDetailConverter())
            .adapt(ObservableBody())
    }


    /**
     * Action calls like this one decode into BaseResponse<Any>, so any payload comes back untyped.
     */
    private class StartExamConverter : ResponseCallback<BaseResponse<Any>>()

    /**
     * 3.开始考试
     */
    fun startExam(id: Long): Observable<BaseResponse<Any>> {
        val params = HttpParams().run {
            put("id", id)
            this
        }
        return OkGo.post<BaseResponse<Any>>("userStartExam")
            .params(params)
            .converter(StartExamConverter())
            .adapt(ObservableBody())
    }

    private class ExamPaperConverter : ResponseCallback<BaseResponse<WUExamPaperResponse>>()

    /**
     * 4.获取考试试卷
     */
    fun getExamPaper(id: Long): Observable<BaseResponse<WUExamPaperResponse>> {
        val params = HttpParams().run {
            put("id", id)
            this
        }
        return OkGo.post<BaseResponse<WUExamPaperResponse>>("userExamPaper")
            .params(params)
            .converter(ExamPaperConverter())
            .adapt(ObservableBody())
    }

    private class SubmitExamPaperConverter : ResponseCallback<BaseResponse<Any>>()

    /**
     * 5.提交试卷
     */
    fun submitExamPaper(id: Long, paperId: Long, answerList: JSONArray, submitTime: Long): Observable<BaseResponse<Any>> {
        val params = HttpParams().run {
            put("id", id)
            put("paperId", paperId)
            put("submitTime", submitTime)
            // answerList is handed over as a JSONArray, not a string, leaving its encoding in the
            // form to HttpParams; every other field of this call is a Long.
            put("answerList", answerList)
            this
        }
        return OkGo.post<BaseResponse<Any>>("userSubmitExamPaper")
            .params(params)
            .converter(SubmitExamPaperConverter())
            .adapt(ObservableBody())
    }

    private class ExamResultConverter : ResponseCallback<BaseResponse<WUExamResultResponse>>()

    /**
     * 6.考试结果
     */
    fun getExamResult(id: Long): Observable<BaseResponse<WUExamResultResponse>> {
        val params = HttpParams().run {
            put("id", id)
            this
        }
        return OkGo.post<BaseResponse<WUExamResultResponse>>("userExamPaperResult")
            .params(params)
            .converter(ExamResultConverter())
            .adapt(ObservableBody())
    }

    private class EnrollExamConverter : ResponseCallback<BaseResponse<Any>>()

    /**
     * 7.报名考试
     */
    fun enrollExam(id: Long): Observable<BaseResponse<Any>> {
        val params = HttpParams().run {
            put("id", id)
            this
        }
        return OkGo.post<BaseResponse<Any>>("userEnrollExam")
            .params(params)
            .converter(EnrollExamConverter())
            .adapt(ObservableBody())
    }

    private class ReenterExamPaperConverter : ResponseCallback<BaseResponse<Any>>()

    /**
     * 8.重新产生试卷
     */
    fun reenterExamPaper(id: Long): Observable<BaseResponse<Any>> {
        /**
         * Sends only the exam id, whereas the two submit calls also name the paperId.
         */
        val params = HttpParams().run {
            put("id", id)
            this
        }
        return OkGo.post<BaseResponse<Any>>("userReExamPaper")
            .params(params)
            .converter(ReenterExamPaperConverter())
            .adapt(ObservableBody())
    }

    private class SubmitExamQuestionConverter : ResponseCallback<BaseResponse<Any>>()

    /**
     * 9.提交试题
     */
    fun submitExamQuestion(id: Long, paperId: Long, questionId: Long, submitTime: Long, answer: String): Observable<BaseResponse<Any>> {
        val params = HttpParams().run {
            put("id", id)
            put("paperId", paperId)
            put("questionId", questionId)
            put("submitTime", submitTime)
            // Uses the same id, paperId and submitTime keys as submitExamPaper, but carries a
            // single questionId with its answer as a plain String instead of the whole answer
            // list.
            put("answer", answer)
            this
        }
        return OkGo.post<BaseResponse<Any>>("userSubmitExamQuestion")
            .params(params)
            .converter(SubmitExamQuestionConverter())
            .adapt(ObservableBody())
    }
}

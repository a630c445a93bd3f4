/*
 * Wraps the market-report service calls. Each is a POST built with OkGo.post, filled from
 * HttpParams, parsed by a converter whose type argument matches the returned Observable, and
 * adapted with ObservableBody. Both query methods go to the marketReportTopicQuery service but
 * parse its response into different types, while the detail call goes to marketReportTopicDetail.
 * Nothing is kept between calls.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.marketdata.ReportResponse
import com.rallevel.knowledge.feature.marketdata.bean.ReportItemBean
import com.rallevel.knowledge.feature.marketdata.bean.ReportRequestEntity
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable

object ReportApi {

    /**
     * 标签查询
     */
    fun queryReportTopics(enter: ReportRequestEntity): Observable<BaseResponse<ReportResponse>> =
            OkGo.post<BaseResponse<ReportResponse>>("marketReportTopicQuery")
                    .params(HttpParams().apply {
                        //分页大小
                        put("pageSize", enter.pageSize)
                        //页码
                        put("pageNum", enter.pageNum)
                        //排序字段
                        put("sortField", enter.sortField)
                        //排序顺序
                        put("sortOrder", enter.sortOrder)
                        // 报告类型
                        put("type", enter.type)
                        // 查询时间
                        put("startDate", enter.startDate)
                    })
                    .converter(ReportTopicConverter())
                    .adapt(ObservableBody())

    /**
     * 报告查询
     */
    fun queryReportList(keyword: String?, pageNum: Int, pageSize: Int): Observable<BaseResponse<ListResponse<ReportItemBean>>> =
            OkGo.post<BaseResponse<ListResponse<ReportItemBean>>>("marketReportTopicQuery")
                    .params(HttpParams().apply {
                        // This goes to the same service as queryReportTopics but sends a keyword
                        // instead of type and startDate. It is always sorted by views_count in
                        // descending order, which the caller cannot change.
                        put("pageSize", pageSize)
                        put("pageNum", pageNum)
                        put("keyword", keyword)
                        put("sortField", "views_count")
                        put("sortOrder", "desc")
                    })
                    .converter(ReportListConverter())
                    .adapt(ObservableBody())

    /**
     * 报告明细
     */
    fun queryReportDetail(id: Long): Observable<BaseResponse<Any>> =
            OkGo.post<BaseResponse<Any>>("marketReportTopicDetail")
                    .params(HttpParams().apply {
                        // The detail response is parsed as BaseResponse<Any>, so its shape is left
                        // for the caller to interpret.
                        put("id", id)
                    })
                    .converter(ReportDetailConverter())
                    .adapt(ObservableBody())

    /**
     * Empty subclasses that only fix ResponseCallback's type argument; ReportTopicConverter and
     * ReportListConverter read the same service into different types.
     */
    class ReportTopicConverter : ResponseCallback<BaseResponse<ReportResponse>>()

    class ReportDetailConverter : ResponseCallback<BaseResponse<Any>>()

    class ReportListConverter : ResponseCallback<BaseResponse<ListResponse<ReportItemBean>>>()
}

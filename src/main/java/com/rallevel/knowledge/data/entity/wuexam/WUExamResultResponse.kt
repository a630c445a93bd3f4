package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep

/**
 * WUExamResultResponse 考试结果
 * var id = 0L:考试id
 * var name: String?:考试名称
 * var startDate:  0L:考试开始时间
 * var endDate: 0L:考试结束时间
 * var examStatusName: String?:考试状态名字
 * var paperStatusName: String?:试卷状态名字
 * var passResultStr: String?:是否通过
 * var answerH5Url: String?:查看答案的h5地址
 * var totalScore = 0.0:总分
 * var score = 0.0:考生分数
 * var passScore = 0.0:及格 分数
 * var type = 0:考试类型
 * var paperStatus = 0:试卷状态
 * var examTimes = 0: 考试次数
 * var overExamTimes = 0:超出考试次数
 * var rownum = 0:排名
 * var viewType = 0:活动类型
 * var examStatus = 0:活动状态
 * var isSubmitPaper = 0:是否提交
 * var isViewAnswer = 0:是否可以查看答案
 * var userRankList: List<UserRank>?:用户排名列表
 * var time: String?:用时
 */


@Keep
data class WUExamResultResponse(
        var id: Long = 0L,
        var name: String?,
        var startDate: Long = 0,
        var endDate: Long = 0,
        var examStatusName: String?,
        var paperStatusName: String?,
        var passResultStr: String?,
        var answerH5Url: String?,

        var totalScore: Double = 0.0,
        var score: Double = 0.0,
        var passScore: Double = 0.0,

        var type: Int = 0,
        var paperStatus: Int = 0,
        var examTimes: Int = 0,
        var overExamTimes: Int = 0,
        var rownum: Int = 0,
        var viewType: Int = 0,
        var examStatus: Int = 0,
        var isSubmitPaper: Int = 0,
        var isViewAnswer: Int = 0,
        var userRankList: List<UserRank>?,
        var time: String?
)

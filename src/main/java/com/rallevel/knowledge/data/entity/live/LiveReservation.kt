package com.rallevel.knowledge.data.entity.live

import java.io.Serializable

/**
 * @Description 已预约直播的列表
 * @result.appointmentLive.name：预约人姓名
 * @result.appointmentLive.mobile：预约人手机号
 * @result.appointmentLive.companyName：公司
 * @result.appointmentLive.position：职位
 * @result.appointmentLive.createdDate：报名时间
 */
data class LiveReservation(
        val userId: Long,
        val id: Long,
        val liveId: Long,
        val createdDate: Long,
        val mobile: String?,
        val name: String?,
        val companyName: String?,
        val position: String?) : Serializable {

}

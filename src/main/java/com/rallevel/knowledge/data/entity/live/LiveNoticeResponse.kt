package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep
import java.io.Serializable

/**
 * @description 直播预告列表 item
 */

@Keep
data class LiveNoticeResponse(
    val M1: List<LiveNotice>?,
    val M2: List<LiveNotice>?,
    val M3: List<LiveNotice>?,
    val M4: List<LiveNotice>?,
    val M5: List<LiveNotice>?,
    val M6: List<LiveNotice>?,
    val M7: List<LiveNotice>?,
    val M8: List<LiveNotice>?,
    val M9: List<LiveNotice>?,
    val M10: List<LiveNotice>?,
    val M11: List<LiveNotice>?,
    val M12: List<LiveNotice>?,

    val date: String?,
    val year: Int?
): Serializable {
}

/*
 * Holds one live session as a single Serializable value, so it can be passed whole: play URLs per
 * protocol and quality tier, chat room credentials, payment and price figures, audience counters,
 * time bounds, and nested video auth, slide images and reservation data. Most strings are
 * nullable, while the numeric and yes/no flags default to zero or false when absent.
 */
package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep
import com.rallevel.knowledge.data.entity.course.VideoPlayAuth
import java.io.Serializable

@Keep
data class LivePlayResponse(
        val authFlvPlayUrl: String?,
        val authM3u8PlayUrl: String?,
        val authRtmpPlayUrl: String?,
        val authRtmpPlayUrlLld: String?,
        val authRtmpPlayUrlLsd: String?,
        val authRtmpPlayUrlLhd: String?,
        val authRtmpPlayUrlLud: String?,
        val authRtmpUrl: String?,
        val liveId: Long?,
        val title: String?,
        val chatRoomId: String?,
        val chatToken: String?,
        val chatUserId: String?,
        val chatRoomInit: Boolean?,
        val mode: String?,
        val liveType: String?,
        val uv: Int = 0,
        val questionNum: Int = 0,
        val thumbsUpCount: Int = 0,
        val description: String?,
        val logoFileUrl: String?,
        val publishAction: String?,
        val publishTime: String?,
        val h5Url: String?,
        val logoThumbFileUrl: String?,
        val liveStatus: Int = 0,
        val status: Int = 0,
        val isOnlinePay: Int = 0,
        val isOnsitePay: Int = 0,
        val onlinePrice: Double = 0.toDouble(),
        val onSitePrice: Double = 0.toDouble(),
        val payType: Int = 0,
        val isPay: Int = 0,
        val purchaseAmount: Double = 0.toDouble(),
        val amount: Double = 0.toDouble(),
        val discount: Double = 0.toDouble(),
        val isDiscount: Int = 0,
        val isReserve: Int = 0,
        var userType: Int = 0,
        /**
         * 直播公告
         */
        val liveNoticeH5Url: String?,
        val start: Long = 0,
        val end: Long = 0,
        val anchor: Boolean = false, //是否是主播
        val liveVideoId: Long = 0,
        val videoPlayAuth: VideoPlayAuth,
        val pdfImageList : List<PPT>,
        val liveReservation : LiveReservation
) : Serializable

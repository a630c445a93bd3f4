/*
 * Serializable play-auth reply holding a request id, a playback credential and a video id; every
 * field is nullable and has no default.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class AudioPlayAuth(
        /**
         * 请求id
         */
        val requestId: String?,
        /**
         * 播放凭证，用于在播放器中获取私有资源的播放地址
         */
        val playAuth: String?,
        /**
         * 视频Id
         */
        val videoId: String?
) : Serializable

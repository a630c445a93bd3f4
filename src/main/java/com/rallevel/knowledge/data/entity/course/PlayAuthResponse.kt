/*
 * Pairs the video and audio play-auth objects in one serializable response value.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class PlayAuthResponse(
    val video: VideoPlayAuth,
    val audio: AudioPlayAuth
): Serializable

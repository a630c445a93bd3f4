/*
 * Describes a meeting room by code, owner, password and sound and watermark statuses; both
 * statuses default to zero.
 */
package com.rallevel.knowledge.data.entity.meeting

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class RoomEntity(
        var code: String?,

        var ownerId: Long?,

        var password: String?,

        var soundStatus: Int = 0,
        var watermarkStatus: Int = 0
) : Serializable

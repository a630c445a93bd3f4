/*
 * Describes a planned meeting: its room, name, time span, password and status flags.
 */
package com.rallevel.knowledge.data.entity.meeting

import android.support.annotation.Keep
import java.io.Serializable

/**
 * Numeric fields default to zero, so only the nullable name and password must be passed when
 * constructing.
 */
@Keep
data class MeetingPlanEntity(
        var id: Long = 0L,
        var roomId: Long = 0L,
        var name: String?,
        var startDateTime: Long = 0L,
        var endDateTime: Long = 0L,
        var calendarStatus: Int = 0,
        var password: String?,
        var soundStatus: Int = 0,
        var watermarkStatus: Int = 0,
        var status: Int = 0
) : Serializable

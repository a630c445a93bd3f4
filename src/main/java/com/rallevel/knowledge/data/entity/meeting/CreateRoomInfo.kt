/*
 * Carries a meeting room code and its owner id, both nullable.
 */
package com.rallevel.knowledge.data.entity.meeting

import android.support.annotation.Keep

@Keep
data class CreateRoomInfo(
        /**会议房间号**/
        var code: String?,

        var ownerId: String?
)

/*
 * Bundles room id, user id, user sign, the audio and camera switches and an optional RoomEntity
 * into one Serializable value.
 */
package com.rallevel.knowledge.data.entity.meeting

import java.io.Serializable

data class EnterRoomEntity(
        /**
         * 房间号
         */
        var mRoomId: String?,
        /**
         * 用户名称
         */
        var mUserId: String?,
        /**
         * 生成的用户sign
         */
        var mUserSig: String?,
        var isOpenAudio: Boolean,
        var isOpenCamera: Boolean,
        var roomEntity: RoomEntity?
) : Serializable

/*
 * Holds nullable file details; fileId, id and size are Long while userId is a String.
 */
package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep

@Keep
data class UploadAvataresponse(
        val channel: Int?,
        val fileId: Long?,
        val fileName: String?,
        val id: Long?,
        val size: Long?,
        val url: String?,
        val userId: String?
)

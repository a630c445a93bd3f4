/*
 * Holds three nullable strings; implementing Serializable lets instances be written with Java
 * object serialization.
 */
package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep

import java.io.Serializable

@Keep
data class PluginInfo(
        val additionalProp1: String?,
        val additionalProp2: String?,
        val additionalProp3: String?
): Serializable

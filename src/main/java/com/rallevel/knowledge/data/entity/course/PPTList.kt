/*
 * Wraps a list of PPTInfo entries in a serializable holder that shrinking tools keep.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class PPTList(
    var pptUrls: List<PPTInfo>
): Serializable

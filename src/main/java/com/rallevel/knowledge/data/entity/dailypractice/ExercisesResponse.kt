/*
 * Carries one exercise with its explanation, a numeric type and a nullable list of
 * ExerciseOptionBean options.
 */
package com.rallevel.knowledge.data.entity.dailypractice

import android.support.annotation.Keep
import com.rallevel.knowledge.feature.practiceevday.type.ExerciseOptionBean

@Keep
data class ExercisesResponse(
  val id:Int?,
  val name:String?,
  val explanation:String?,
  val type:Int?,
  val options: List<ExerciseOptionBean>?
)

/*
 * Gives all web bridge logging one tag: the simple class name of JsInterface.
 */
package com.rallevel.knowledge.feature.web

object WebLogTag {
    private val TAG: String = JsInterface::class.java.simpleName

    @JvmStatic
    fun getTag(): String {
        return TAG
    }
}

package com.rallevel.library.event

/**
 * 总线事件：code 标识事件，data 为可选的附带数据
 */
data class BusEvent(val code: Int, val data: Any? = null)

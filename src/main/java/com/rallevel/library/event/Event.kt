package com.rallevel.library.event

/**
 * Typed form of MessageEvent: code identifies the event, data is the optional payload of type T.
 */
data class Event<T>(val code: Int, val data: T? = null)

/*
 * Immutable message pairing an integer code with an optional payload that defaults to null.
 */
package com.rallevel.library.event

data class MessageEvent(val code: Int, val data: Any? = null)

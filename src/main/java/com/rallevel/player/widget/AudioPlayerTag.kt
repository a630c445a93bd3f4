/*
 * Supplies the single log tag that AudioPlayer's callbacks log under.
 */
package com.rallevel.player.widget

private val TAG = AudioPlayer.javaClass.simpleName

fun getTag(): String {
    return TAG
}

/*
 * Picker entry that pairs a display label with a millisecond value; the picker library reads the
 * label through getPickerViewText.
 */
package com.rallevel.knowledge.data.entity

/**
 * TimeOption.kt
 */

class TimeOption(private val text: String, val timeMillis: Long) : com.contrarywind.interfaces.IPickerViewData {
    override fun getPickerViewText(): String {
        return text
    }

    /**
     * Equality and hashCode both use text and timeMillis, so equal options hash alike in sets and
     * maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TimeOption) {
            return false
        }
        return text == other.text &&
                timeMillis == other.timeMillis
    }

    override fun hashCode(): Int {
        return text.hashCode() * 31 + timeMillis.hashCode()
    }

    override fun toString(): String {
        return "TimeOption(text=$text, timeMillis=$timeMillis)"
    }
}

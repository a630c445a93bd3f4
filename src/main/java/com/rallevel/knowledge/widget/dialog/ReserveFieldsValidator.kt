package com.rallevel.knowledge.widget.dialog

import com.blankj.utilcode.util.m

/**
 * Arguments arrive in the order the four sources are listed in ReserveDialog; the result is true
 * only when m.b holds for each.
 */
object ReserveFieldsValidator : io.reactivex.a.g<CharSequence, CharSequence, CharSequence, CharSequence, Boolean> {

    override fun a(name: CharSequence, company: CharSequence, phone: CharSequence, position: CharSequence)
            = isAllNotEmpty(name, company, phone, position)

    private fun isAllNotEmpty(name: CharSequence, company: CharSequence, phone: CharSequence, position: CharSequence): Boolean {
        return m.b(name) && m.b(company) && m.b(phone) && m.b(position)
    }

}

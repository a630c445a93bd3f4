package com.rallevel.knowledge.widget.dialog

import com.blankj.utilcode.util.ObjectUtils

/**
 * Arguments arrive in the order the four sources are listed in ReserveDialog; the result is true
 * only when ObjectUtils.isNotEmpty holds for each.
 */
object ReserveFieldsValidator : io.reactivex.functions.Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean> {

    override fun apply(name: CharSequence, company: CharSequence, phone: CharSequence, position: CharSequence)
            = isAllNotEmpty(name, company, phone, position)

    private fun isAllNotEmpty(name: CharSequence, company: CharSequence, phone: CharSequence, position: CharSequence): Boolean {
        return ObjectUtils.isNotEmpty(name) && ObjectUtils.isNotEmpty(company) && ObjectUtils.isNotEmpty(phone) && ObjectUtils.isNotEmpty(position)
    }

}

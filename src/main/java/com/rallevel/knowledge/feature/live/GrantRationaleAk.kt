/*
 * PermissionUtils rationale listener that shows nothing in the given activity and calls
 * shouldRequest.again(true) at once.
 */
package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity

object GrantRationaleAk : PermissionUtils.OnRationaleListener {
    override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        shouldRequest.again(true)
    }
}

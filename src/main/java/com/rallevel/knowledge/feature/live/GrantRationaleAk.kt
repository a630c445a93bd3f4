package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.PermissionUtils

object GrantRationaleAk : PermissionUtils.OnRationaleListener {
    override fun rationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        // Always requests again after a rationale, without showing anything to the user.
        shouldRequest.again(true)
    }
}

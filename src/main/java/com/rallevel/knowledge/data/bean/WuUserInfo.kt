package com.rallevel.knowledge.data.bean

import android.support.annotation.Keep
import java.io.Serializable

/**
 *用户信息对象
 */
@Keep
data class WuUserInfo(
        val code: Int = 0,
        val action: String?,
        val avatar: String?,
        val expireFreshTime: Long?,
        val expireMinute: Long?,
        val expireDate: Long = 0,
        val mobile: String?,
        val nickname: String?,
        val pluginInfo: PluginInfo?,
        val sign: String?,
        val sessionId: String?,
        val userId: Long?,
        val version: String?,
        var unionId: String?,
        val companyName: String?,
        val companyId: Int = 0,
        val userType: Int?,
        val corpId: Int?,//公司id
        val corpName: String?,//公司名称
        val corpLogoUrl: String?,//公司logo地址
        val message: String?,
        val coin: Int = 0,
        val corpList: List<CorpInfo>?)
    : Serializable

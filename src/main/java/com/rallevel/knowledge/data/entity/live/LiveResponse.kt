package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep

/**
 * 直播数据汇集
 */
@Keep
data class LiveResponse(
        var anchorFlag: Int = 0,                 //是否是主播
        var buyV: Long = 0,                      //购买人数
        var cateId: Int? = 0,
        var description: String? = "",
        var end: Long = 0,                        //下课（直播结束）时间
        var id: Long = 0,                         //直播ID
        var liveStatus: Int = 0,                  //直播状态
        var liveType: Int = 0,                    //直播类型
        var userType: Int = 0,                    //加入的角色类型
        var logoFileUrl: String? = "",            //直播头像地址（原图）
        var logoThumbFileUrl: String? = "",       //直播头像地址（缩略图）
        var mode: Int = 0,                        //直播模式
        var liveBackCount: Int = 0,               //直播回看人数
        var name: String? = "",                   //直播显示的课程名称
        var ol: Long = 0,                         //在线人数
        var onSiteAddr: String? = "",             //线下直播地址
        var onSitePrice: Double = 0.0,            //线下直播价格
        var onlinePrice: Double = 0.0,            //线上直播价格
        var pv: Long = 0,                         //浏览人数
        var start: Long = 0,                      //开课（直播开始）时间
        var startChatTime: Long = 0,               //开启聊天时间
        var endChatTime: Long = 0,                 //关闭聊天时间
        var status: Int = 0,                     //用户加入该直播的状态
        var uv: Long = 0
)

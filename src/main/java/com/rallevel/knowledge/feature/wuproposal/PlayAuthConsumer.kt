/*
 * Receives the result of the play credential request that WUCaseDetailsActivity makes for free or
 * already bought cases. It reaches that screen only as the current top activity, not through a
 * stored reference, and hands the credential to its player.
 */
package com.rallevel.knowledge.feature.wuproposal

import com.aliyun.player.source.VidAuth
import com.blankj.utilcode.util.ActivityUtils
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.course.PlayAuthResponse
import kotlinx.android.synthetic.main.activity_wu_case_details.*

import io.reactivex.functions.Consumer

/**
 * Every play-auth response goes to handlePlayAuth, which plays it in the case screen's player.
 */
internal object PlayAuthConsumer : Consumer<BaseResponse<PlayAuthResponse>> {
    override fun accept(response: BaseResponse<PlayAuthResponse>) {
        handlePlayAuth(response)
    }

    private fun handlePlayAuth(response: BaseResponse<PlayAuthResponse>) {
        // 与课程详情相同：凭证交给播放器并自动播放
        val activity = ActivityUtils.getTopActivity() as? WUCaseDetailsActivity ?: return
        val vidAuth = VidAuth()
        // Safe calls leave vid or playAuth null when data or video is missing, and those nulls
        // still go to the player.
        vidAuth.vid = response.data?.video?.videoId
        vidAuth.playAuth = response.data?.video?.playAuth
        activity.mVideoPlayer.setAutoPlay(true)
        activity.mVideoPlayer.setAuthInfo(vidAuth, true)
    }
}

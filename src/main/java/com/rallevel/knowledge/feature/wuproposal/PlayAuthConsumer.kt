package com.rallevel.knowledge.feature.wuproposal

import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.course.PlayAuthResponse

import io.reactivex.functions.Consumer

/**
 * Every play-auth response goes to handlePlayAuth, whose body does nothing with it.
 */
internal object PlayAuthConsumer : Consumer<BaseResponse<PlayAuthResponse>> {
    override fun accept(response: BaseResponse<PlayAuthResponse>) {
        handlePlayAuth(response)
    }

    private fun handlePlayAuth(response: BaseResponse<PlayAuthResponse>) {
    }
}

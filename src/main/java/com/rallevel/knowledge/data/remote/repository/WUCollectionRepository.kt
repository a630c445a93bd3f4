/*
 * Forwards all three arguments unchanged to ApiService.updateCollection and returns its
 * Observable; a null collectibleId is passed on as is.
 */
package com.rallevel.knowledge.data.remote.repository

import com.rallevel.knowledge.data.api.ApiService
import com.rallevel.knowledge.data.entity.BaseResponse
import io.reactivex.Observable

/**
 * 收藏：status 1 收藏，0 取消收藏
 */
object WUCollectionRepository {

    fun toggleCollect(collectibleId: Long?, collectibleType: String, status: Int): Observable<BaseResponse<Boolean>> =
            ApiService.updateCollection(collectibleId, collectibleType, status)
}

package com.evroro.kc.customer.network

import com.evroro.kc.customer.bean.GetArticalListReturnInfo
import com.evroro.kc.customer.bean.GetOrderReportListReturnInfo
import com.evroro.kc.customer.bean.Result
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Calls shared by every kind of user. Apply ThreadCompose so the call runs off the main thread.
 */
interface KcUserService {
    /**
     * 文章列表, type 1 常见问题, 2 订单问题
     */
    @GET("kcUser/getArticalList")
    fun getArticalList(@Query("type") type: Int): Observable<Result<List<GetArticalListReturnInfo>>>

    /**
     * 投诉记录及回复
     */
    @GET("kcUser/getOrderReportList")
    fun getOrderReportList(
        @Query("type") type: Int,
        @Query("userId") userId: String
    ): Observable<Result<List<GetOrderReportListReturnInfo>>>
}

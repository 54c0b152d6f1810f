package com.evroro.kc.customer.network

import com.evroro.kc.customer.bean.AddSearchRecordReq
import com.evroro.kc.customer.bean.CancelOrderReq
import com.evroro.kc.customer.bean.DelSearchRecordReq
import com.evroro.kc.customer.bean.EvaluateOrderReq
import com.evroro.kc.customer.bean.GetDriverPositionReturnInfo
import com.evroro.kc.customer.bean.GetOrderInfoReturnInfo
import com.evroro.kc.customer.bean.GetOrderPriceInfoBeforeSubmitReturnInfo
import com.evroro.kc.customer.bean.GetPriceDetailReturnInfo
import com.evroro.kc.customer.bean.GetSearchRecordReturnInfo
import com.evroro.kc.customer.bean.GetUserOrderListReturnInfo
import com.evroro.kc.customer.bean.KeepOrderReq
import com.evroro.kc.customer.bean.PayOrderByAlipayAndWxReq
import com.evroro.kc.customer.bean.PublishMsgToDriverAppReq
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.bean.SetRewordMoneyReq
import com.evroro.kc.customer.bean.SubmitOrderReq
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The customer's orders: quotes, submitting, following, paying, records and search history.
 * Apply ThreadCompose so the call runs off the main thread. Amounts are in fen.
 */
interface KcCustomerOrderService {
    /**
     * type 0 起点, 1 终点
     */
    @POST("kcCustomerOrder/addSearchRecord")
    fun addSearchRecord(@Body req: AddSearchRecordReq): Observable<Result<Any>>

    @POST("kcCustomerOrder/cancelOrder")
    fun cancelOrder(@Body req: CancelOrderReq): Observable<Result<Any?>>

    @POST("kcCustomerOrder/delSearchRecord")
    fun delSearchRecord(@Body req: DelSearchRecordReq): Observable<Result<Any>>

    /**
     * star is the number of stars, 1 to 5
     */
    @POST("kcCustomerOrder/evaluateOrder")
    fun evaluateOrder(@Body req: EvaluateOrderReq): Observable<Result<Any>>

    @GET("kcCustomerOrder/getDriverPosition")
    fun getDriverPosition(
        @Query("userId") userId: String,
        @Query("orderNo") orderNo: String
    ): Observable<Result<GetDriverPositionReturnInfo>>

    /**
     * The coupon amount for this quote, and in Result.couponsNo the coupon it used. A is the start
     * and B the end.
     */
    @GET("kcCustomerOrder/getOrderBeforeSubmit")
    fun getOrderBeforeSubmit(
        @Query("longitudeA") longitudeA: Double,
        @Query("longitudeB") longitudeB: Double,
        @Query("latitudeB") latitudeB: Double,
        @Query("latitudeA") latitudeA: Double,
        @Query("orderType") orderType: Int,
        @Query("mainCarId") mainCarId: Int,
        @Query("couponPrice") couponPrice: Long,
        @Query("couponsNo") couponsNo: String?,
        @Query("userId") userId: String
    ): Observable<Result<Long>>

    @GET("kcCustomerOrder/getOrderInfo")
    fun getOrderInfo(
        @Query("userId") userId: String,
        @Query("orderNo") orderNo: String
    ): Observable<Result<GetOrderInfoReturnInfo>>

    /**
     * 下单前的价格明细; the coordinates in the same order as getOrderBeforeSubmit's
     */
    @GET("kcCustomerOrder/getOrderPriceInfoBeforeSubmit")
    fun getOrderPriceInfoBeforeSubmit(
        @Query("longitudeA") longitudeA: Double,
        @Query("longitudeB") longitudeB: Double,
        @Query("latitudeB") latitudeB: Double,
        @Query("latitudeA") latitudeA: Double,
        @Query("mainCarId") mainCarId: Int,
        @Query("orderType") orderType: Int
    ): Observable<Result<GetOrderPriceInfoBeforeSubmitReturnInfo>>

    @GET("kcCustomerOrder/getPriceDetail")
    fun getPriceDetail(
        @Query("userId") userId: String,
        @Query("orderNo") orderNo: String
    ): Observable<Result<GetPriceDetailReturnInfo>>

    /**
     * type 0 起点, 1 终点
     */
    @GET("kcCustomerOrder/getSearchRecord")
    fun getSearchRecord(
        @Query("userId") userId: String,
        @Query("type") type: Int
    ): Observable<Result<List<GetSearchRecordReturnInfo>>>

    /**
     * 订单记录, type is one of the aboutRecord_ values; paged from 1
     */
    @GET("kcCustomerOrder/getUserOrderList")
    fun getUserOrderList(
        @Query("userId") userId: String,
        @Query("type") type: Int,
        @Query("pageCount") pageCount: Int,
        @Query("pageIndex") pageIndex: Int
    ): Observable<Result<List<GetUserOrderListReturnInfo>>>

    /**
     * 1 when the user has an order still in service
     */
    @GET("kcCustomerOrder/isHaveNotFinish")
    fun isHaveNotFinish(@Query("userId") userId: String): Observable<Result<Int>>

    /**
     * isKeep 1 keeps waiting for a driver
     */
    @POST("kcCustomerOrder/keepOrder")
    fun keepOrder(@Body req: KeepOrderReq): Observable<Result<Any?>>

    /**
     * typeId 3 支付宝, 4 微信: the data is Alipay's order string or WeChat's prepay JSON
     */
    @POST("kcCustomerOrder/newPayOrderByAlipayAndWx")
    fun newPayOrderByAlipayAndWx(@Body req: PayOrderByAlipayAndWxReq): Observable<Result<String>>

    /**
     * 通知司机端有新订单
     */
    @POST("kcCustomerOrder/publishMsgToDriverApp")
    fun publishMsgToDriverApp(@Body req: PublishMsgToDriverAppReq): Observable<Result<Any>>

    /**
     * 打赏
     */
    @POST("kcCustomerOrder/setRewordMoney")
    fun setRewordMoney(@Body req: SetRewordMoneyReq): Observable<Result<Any>>

    /**
     * The data is the new order's number.
     */
    @POST("kcCustomerOrder/submitOrder")
    fun submitOrder(@Body req: SubmitOrderReq): Observable<Result<String>>
}

/*
 * Declares the customer-side Retrofit calls that ServiceManager builds from its one Retrofit; each
 * returns an RxJava Observable of Result, and no request goes out until it is subscribed. Request
 * bodies are turned into JSON by Gson, the converter ServiceManager adds. The list getMyCar
 * returns has the element type that MyDriversAdapter and ChooseDriverAdapter show, as
 * getCouponsList's has for the coupon adapters.
 */
package com.evroro.kc.customer.network

import com.evroro.kc.customer.bean.AddMyCarByMobilePhoneReq
import com.evroro.kc.customer.bean.ExchangeCouponsReq
import com.evroro.kc.customer.bean.ExchangeCouponsReturnInfo
import com.evroro.kc.customer.bean.GetCouponsListReturnInfo
import com.evroro.kc.customer.bean.GetCustomerMeterAllReturnInfo
import com.evroro.kc.customer.bean.GetMyCarReturnInfo
import com.evroro.kc.customer.bean.GetTopListReturnInfo
import com.evroro.kc.customer.bean.ReportReq
import com.evroro.kc.customer.bean.Result
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The customer's own data: cars and fares, my drivers, coupons, ranking, feedback. Apply
 * ThreadCompose so the call runs off the main thread.
 */
interface KcCustomerUserService {
    /**
     * Both ids travel in the query string, with no body; the data may be null.
     */
    @GET("kcCustomerUser/addMyCar")
    fun addMyCar(@Query("userId") userId: String, @Query("driverId") driverId: String): Observable<Result<Any?>>

    /**
     * Takes the whole request as one JSON body.
     */
    @POST("kcCustomerUser/addMyCarByMobilePhone")
    fun addMyCarByMobilePhone(@Body req: AddMyCarByMobilePhoneReq): Observable<Result<Any?>>

    /**
     * The request goes as a JSON body; the result's data is an ExchangeCouponsReturnInfo.
     */
    @POST("kcCustomerUser/exchangeCoupons")
    fun exchangeCoupons(@Body req: ExchangeCouponsReq): Observable<Result<ExchangeCouponsReturnInfo>>

    /**
     * 优惠券列表, paged from 1. A null couponsNo is left out of the query.
     */
    @GET("kcCustomerUser/getCouponsList")
    fun getCouponsList(
        @Query("userId") userId: String,
        @Query("isUse") isUse: Int,
        @Query("pageCount") pageCount: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("couponsNo") couponsNo: String? = null
    ): Observable<Result<List<GetCouponsListReturnInfo>>>

    /**
     * 所有车型及计费标准
     */
    @GET("kcCustomerUser/getCustomerMeterAll")
    fun getCustomerMeterAll(): Observable<Result<List<GetCustomerMeterAllReturnInfo>>>

    /**
     * Takes the same two query ids as addMyCar.
     */
    @GET("kcCustomerUser/delMyCar")
    fun delMyCar(@Query("userId") userId: String, @Query("driverId") driverId: String): Observable<Result<Any?>>

    /**
     * Returns all of the user's drivers in one list, with no paging, unlike getCouponsList.
     */
    @GET("kcCustomerUser/getMyCar")
    fun getMyCar(@Query("userId") userId: String): Observable<Result<List<GetMyCarReturnInfo>>>

    /**
     * 排行榜, type is aboutRanking_dayInt, aboutRanking_weekInt or aboutRanking_monthInt
     */
    @GET("kcCustomerUser/getTopList")
    fun getTopList(@Query("userId") userId: String, @Query("type") type: Int): Observable<Result<GetTopListReturnInfo>>

    /**
     * The request goes as a JSON body, and the result's data is a String.
     */
    @POST("kcCustomerUser/report")
    fun report(@Body req: ReportReq): Observable<Result<String>>
}

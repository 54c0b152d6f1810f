package com.evroro.kc.customer.util

/**
 * The server the app talks to. The system property kc.server overrides it, e.g.
 * -Dkc.server=http://localhost:9000/ ; it must end with a slash.
 */
val BASE_URL: String = System.getProperty("kc.server", "http://127.0.0.1:8080/")

// 推送: MainActivity appends the user id
val WEBSOCKET_URL: String = BASE_URL.replaceFirst("http", "ws") + "websocket/"

// 微信开放平台的应用ID (placeholder)
const val WX_APP_ID = "wx0000000000000000"

// 选择地点
const val aboutChoosePlace_key = "aboutChoosePlace_key"
/**
 * Unlike the other strings here, these three do not equal their own names.
 */
const val aboutChoosePlace_start = "start"
const val aboutChoosePlace_end = "end"
const val aboutChoosePlace_pass = "pass"
const val aboutChoosePlace_title = "aboutChoosePlace_title"
const val aboutChoosePlace_content = "aboutChoosePlace_content"
const val aboutChoosePlace_lat = "aboutChoosePlace_lat"
/**
 * Latitude and longitude use two separate keys, not one joined value.
 */
const val aboutChoosePlace_lon = "aboutChoosePlace_lon"

// 订单记录: the types equal the order status codes (0 派单中, 1 进行中, 4 已完成, 5 已取消)
const val aboutRecord_key = "aboutRecord_key"
/**
 * Not contiguous: there is no record type 2 or 3, so these values cannot index four tabs directly.
 */
const val aboutRecord_PDZ = 0
const val aboutRecord_ING = 1
const val aboutRecord_DONE = 4
const val aboutRecord_CANCEL = 5

// 排行榜
const val aboutRanking_key = "aboutRanking_key"
/**
 * These are the type values that getTopList takes.
 */
const val aboutRanking_dayInt = 1
const val aboutRanking_weekInt = 2
const val aboutRanking_monthInt = 3

// 客服中心: 1 常见问题, 2 订单问题
const val aboutCallCenter_keyQuestionType = "aboutCallCenter_keyQuestionType"
const val aboutCallCenter_keyQuestionTitle = "aboutCallCenter_keyQuestionTitle"
const val aboutCallCenter_keyQuestionContent = "aboutCallCenter_keyQuestionContent"
/**
 * These are the type values that getArticalList takes.
 */
const val aboutCallCenter_QUESTION_A = 1
const val aboutCallCenter_QUESTION_B = 2

// 额外需求
const val aboutExtra_key_A = "aboutExtra_key_A"
/**
 * Four separate keys, A to D, rather than one key holding a list.
 */
const val aboutExtra_key_B = "aboutExtra_key_B"
const val aboutExtra_key_C = "aboutExtra_key_C"
const val aboutExtra_key_D = "aboutExtra_key_D"

const val aboutRemark_key = "aboutRemark_key"
const val aboutChooseCouponNo_key = "aboutChooseCouponNo_key"
const val aboutChooseDriverType_key = "aboutChooseDriverType_key"
const val aboutChooseDriverList_key = "aboutChooseDriverList_key"
const val aboutOrderNumber_key = "aboutOrderNumber_key"
const val aboutTotalPrice_key = "aboutTotalPrice_key"

// 提交订单
const val aboutSubmitOrderType_key = "aboutSubmitOrderType_key"
/**
 * The submit-order keys for points come in groups of four: start, end and pass each have a lat, a
 * lon, a place and a place detail.
 */
const val aboutSubmitOrderMainCarId_key = "aboutSubmitOrderMainCarId_key"
const val aboutSubmitOrderStartLat_key = "aboutSubmitOrderStartLat_key"
const val aboutSubmitOrderStartLon_key = "aboutSubmitOrderStartLon_key"
const val aboutSubmitOrderStartPlace_key = "aboutSubmitOrderStartPlace_key"
const val aboutSubmitOrderStartPlaceDetail_key = "aboutSubmitOrderStartPlaceDetail_key"
const val aboutSubmitOrderEndLat_key = "aboutSubmitOrderEndLat_key"
const val aboutSubmitOrderEndLon_key = "aboutSubmitOrderEndLon_key"
const val aboutSubmitOrderEndPlace_key = "aboutSubmitOrderEndPlace_key"
const val aboutSubmitOrderEndPlaceDetail_key = "aboutSubmitOrderEndPlaceDetail_key"
const val aboutSubmitOrderPassLat_key = "aboutSubmitOrderPassLat_key"
const val aboutSubmitOrderPassLon_key = "aboutSubmitOrderPassLon_key"
const val aboutSubmitOrderPassPlace_key = "aboutSubmitOrderPassPlace_key"
const val aboutSubmitOrderPassPlaceDetail_key = "aboutSubmitOrderPassPlaceDetail_key"
const val aboutSubmitOrderCouponsNo_key = "aboutSubmitOrderCouponsNo_key"
const val aboutSubmitOrderPriceStr_key = "aboutSubmitOrderPriceStr_key"
const val aboutSubmitOrderTime_key = "aboutSubmitOrderTime_key"

// 服务中
const val aboutServiceOrderStatus_key = "aboutServiceOrderStatus_key"
/**
 * The service keys hold the order's own start and end points and also the driver's start point,
 * each as a lat and lon pair.
 */
const val aboutServiceOrderNo_key = "aboutServiceOrderNo_key"
const val aboutServiceStartLat_key = "aboutServiceStartLat_key"
const val aboutServiceStartLon_key = "aboutServiceStartLon_key"
const val aboutServiceEndLat_key = "aboutServiceEndLat_key"
const val aboutServiceEndLon_key = "aboutServiceEndLon_key"
const val aboutServiceDriverName_key = "aboutServiceDriverName_key"
const val aboutServiceDriverPhone_key = "aboutServiceDriverPhone_key"
const val aboutServiceDriverId_key = "aboutServiceDriverId_key"
const val aboutServiceDriverCarName_key = "aboutServiceDriverCarName_key"
const val aboutServiceDriverCarNo_key = "aboutServiceDriverCarNo_key"
const val aboutServiceDistance_key = "aboutServiceDistance_key"
const val aboutServiceDriverStartLat_key = "aboutServiceDriverStartLat_key"
const val aboutServiceDriverStartLon_key = "aboutServiceDriverStartLon_key"
const val aboutServiceIsPay_key = "aboutServiceIsPay_key"

// Stand-in for the app's server, which can't be had here (see StubServer.kt): its orders. Fares for
// the straight-line distance between start and end by car type and order type, coupons in quotes
// and orders, an order's life from dispatching to done or cancelled (ServiceActivity's status
// list: 0 dispatching, 1 set out, 2 aboard, 3 arrived but unfinished, 4 done, 5 cancelled,
// 6 assigned), the driver's position moving between polls, the order records, the rankings counted
// from finished orders, and pay orders for Alipay and WeChat.
package stubs.server

import com.google.gson.JsonObject
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Date
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Statuses of an order in service: the records' type 1 and isHaveNotFinish. */
private val IN_SERVICE = setOf(1, 2, 3, 6)

/** How far the driver moves between two position polls, and how fast the estimates assume. */
private const val STEP_KM = 0.5
private const val SPEED_KMH = 30.0

internal class Fare(val distance: Double, val startDistance: Double, val startPrice: Long, val beyondDistance: Double,
                    val beyondPrice: Long) {
    val price: Long get() = startPrice + beyondPrice
}

/** sent: the submitOrder request as the app sent it (places, remark, message, customer, needs, waypoint). */
internal class Order(val orderNo: String, val userId: String, val createTime: Long, val car: JsonObject, val orderType: Int,
                     val startLat: Double, val startLng: Double, val endLat: Double, val endLng: Double, val fare: Fare,
                     val coupon: Coupon?, val additionMoney: Long, val sent: JsonObject) {
    var status = 0
    var driverId: String? = null
    var driverLat = 0.0
    var driverLng = 0.0
    var isPay = 0
    var isEvaluate = 0
    var star = 0
    var rewardMoney = 0L
    var finishTime = 0L

    /** The fare less the coupon, plus the tip added at confirming; the reward (打赏) comes on top. */
    val totalPrice: Long get() = maxOf(0L, fare.price - (coupon?.money ?: 0L)) + additionMoney
}

internal class Orders(private val s: StubServer) {
    private val orders = LinkedHashMap<String, Order>()
    private var count = 0

    fun answer(name: String, c: Call): Any? = when (name) {
        "getOrderBeforeSubmit" -> {
            val u = s.user(c.need("userId"))
            val fare = quote(c)
            val coupon = coupon(u.userId, fare.price, c.str("couponsNo"))
            Reply(maxOf(0L, fare.price - (coupon?.money ?: 0L)), coupon?.no)
        }
        "getOrderPriceInfoBeforeSubmit" -> quote(c).let {
            mapOf("startFee" to it.startPrice, "beyondFare" to it.beyondPrice, "totalPrice" to it.price,
                    "startDistance" to it.startDistance, "beyondDistance" to it.beyondDistance, "distance" to it.distance.toString())
        }
        "submitOrder" -> submit(c)
        "publishMsgToDriverApp" -> {
            val o = order(c.need("orderNo"))
            if (o.status == 5) refuse("订单已取消")
            println("Order ${o.orderNo} published to the drivers: ${o.sent.text("startPlace")} -> ${o.sent.text("endPlace")}")
            null
        }
        "keepOrder" -> {
            if (order(c.need("orderNo")).status == 5) refuse("订单已取消")
            null
        }
        "cancelOrder" -> {
            val o = mine(c)
            if (o.status !in setOf(0, 1, 6)) refuse("订单当前状态不能取消")
            o.status = 5
            o.coupon?.isUse = 0
            null
        }
        "getOrderInfo" -> view(mine(c))
        // type: 0 dispatching, 1 in service (1, 2, 3, 6), 4 done, 5 cancelled; newest first, paged from 1
        "getUserOrderList" -> {
            val u = s.user(c.need("userId"))
            val statuses = when (c.int("type")) {
                0 -> setOf(0)
                1 -> IN_SERVICE
                4 -> setOf(4)
                5 -> setOf(5)
                else -> refuse("参数错误type")
            }
            page(orders.values.reversed().filter { it.userId == u.userId && it.status in statuses }, c).map { view(it) }
        }
        "isHaveNotFinish" -> {
            val u = s.user(c.need("userId"))
            if (orders.values.any { it.userId == u.userId && it.status in IN_SERVICE }) 1 else 0
        }
        "getDriverPosition" -> position(mine(c))
        "getPriceDetail" -> mine(c).let {
            mapOf("orderNo" to it.orderNo, "startPrice" to it.fare.startPrice, "beyondPrice" to it.fare.beyondPrice,
                    "additionalPrice" to it.additionMoney, "distance" to it.fare.distance, "mainCarId" to it.car["id"].asInt,
                    "mainCarName" to it.car.text("name"), "totalPrice" to it.totalPrice, "beyondDistance" to it.fare.beyondDistance,
                    "fee" to it.additionMoney, "rewardMoney" to it.rewardMoney)
        }
        "setRewordMoney" -> {
            val o = mine(c)
            val reward = c.long("rewardMoney")
            if (reward < 0) refuse("打赏金额无效")
            if (o.status == 5) refuse("订单已取消")
            if (o.isPay == 1) refuse("订单已支付")
            o.rewardMoney = reward
            null
        }
        "evaluateOrder" -> {
            val o = mine(c)
            val star = c.int("star")
            if (star !in 1..5) refuse("请选择星级")
            if (o.status !in setOf(2, 3, 4)) refuse("订单未完成，不能评价")
            if (o.isEvaluate == 1) refuse("订单已评价")
            o.star = star
            o.isEvaluate = 1
            null
        }
        "newPayOrderByAlipayAndWx" -> payOrder(mine(c), c.int("typeId"))
        else -> NotFound
    }

    fun find(orderNo: String): Order? = orders[orderNo]

    fun waiting() = orders.values.filter { it.status == 0 }.map { view(it) }

    // The drivers' side

    fun accept(orderNo: String, driverId: String?): Any? {
        val o = order(orderNo)
        if (o.status != 0 && o.status != 6) refuse("订单不在派单中")
        val busy = orders.values.filter { it.status in IN_SERVICE && it !== o }.mapNotNull { it.driverId }.toSet()
        val free = { d: JsonObject -> d.text("driverId") !in busy }
        val driver = driverId?.let { s.driver(it) ?: refuse("司机不存在") }
                ?: o.sent.strings("myCarUserList").mapNotNull { s.driver(it) }.firstOrNull(free)
                ?: s.drivers.firstOrNull(free) ?: refuse("暂无空闲司机")
        assign(o, driver)
        return set(o, 1)
    }

    fun move(orderNo: String, status: Int, from: Set<Int>): Any? {
        val o = order(orderNo)
        if (o.status !in from) refuse("订单状态不对")
        if (status == 2) {
            o.driverLat = o.startLat
            o.driverLng = o.startLng
        } else {
            o.driverLat = o.endLat
            o.driverLng = o.endLng
        }
        if (status == 4) {
            o.finishTime = System.currentTimeMillis()
            o.isPay = 1
        }
        return set(o, status)
    }

    fun paid(orderNo: String): Any? {
        val o = order(orderNo)
        o.isPay = 1
        println("Order $orderNo paid")
        return view(o)
    }

    private fun set(o: Order, status: Int): Any? {
        o.status = status
        println("Order ${o.orderNo}: status $status")
        s.push(o.userId, status, o.orderNo)
        return view(o)
    }

    /** The driver starts a little way off the start point. */
    private fun assign(o: Order, driver: JsonObject) {
        o.driverId = driver.text("driverId")
        o.driverLat = o.startLat + 0.01
        o.driverLng = o.startLng + 0.01
    }

    // The rankings: finished orders per user since the start of today, this week or this month

    fun topList(u: User, type: Int): Any? {
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        val from = when (type) {
            1 -> today
            2 -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            3 -> today.withDayOfMonth(1)
            else -> refuse("参数错误type")
        }.atStartOfDay(zone).toInstant().toEpochMilli()
        val counts = orders.values.filter { it.status == 4 && it.finishTime >= from }.groupingBy { it.userId }.eachCount()
        val rank = { n: Int -> 1 + counts.values.count { it > n } }
        val top = counts.entries.sortedByDescending { it.value }.take(10).map {
            mapOf("rank" to rank(it.value), "count" to it.value, "userId" to it.key, "name" to s.user(it.key).nickName)
        }
        val mine = counts[u.userId] ?: 0
        return mapOf("rank" to rank(mine), "count" to mine, "userId" to u.userId, "name" to u.nickName, "topList" to top)
    }

    // Fares and coupons

    /** The fare from A, the start, to B, the end. */
    private fun quote(c: Call): Fare = fare(car(c.int("mainCarId")), c.int("orderType"),
            distance(c.dbl("latitudeA"), c.dbl("longitudeA"), c.dbl("latitudeB"), c.dbl("longitudeB")))

    private fun car(id: Int): JsonObject = s.carTypes.firstOrNull { it["id"].asInt == id } ?: refuse("车型不存在")

    /** orderType 1 (顺风车) takes the hiking fares, 2 (接机车) the urgent ones, 0 and 3 the plain ones. */
    private fun fare(car: JsonObject, orderType: Int, km: Double): Fare {
        val kind = when (orderType) {
            1 -> "hiking"
            2 -> "urgent"
            else -> ""
        }
        val startFare = car[if (kind.isEmpty()) "startFare" else kind + "StartFare"].asLong
        val perKm = car[if (kind.isEmpty()) "beyondFare" else kind + "BeyondFare"].asLong
        val distance = round1(km)
        val startDistance = car.text("startDistance")!!.toDouble()
        val beyond = round1(maxOf(0.0, distance - startDistance))
        return Fare(distance, startDistance, startFare, beyond, Math.round(beyond * perKm))
    }

    private fun usable(userId: String, price: Long): List<Coupon> {
        val now = System.currentTimeMillis()
        return s.coupons.filter { it.userId == userId && it.isUse == 0 && now in it.startTime..it.endTime && it.beyondPrice <= price }
    }

    /** "X" none; the coupon asked for if usable, else the usable one worth most. */
    private fun coupon(userId: String, price: Long, asked: String?): Coupon? {
        if (asked == "X") return null
        val usable = usable(userId, price)
        return usable.firstOrNull { it.no == asked } ?: usable.maxByOrNull { it.money }
    }

    // Orders

    private fun submit(c: Call): String {
        val u = s.user(c.need("userId"))
        val car = car(c.int("mainCarId"))
        val orderType = c.int("orderType")
        val startLat = c.dbl("startLatitude")
        val startLng = c.dbl("startLongitude")
        val endLat = c.dbl("endLatitude")
        val endLng = c.dbl("endLongitude")
        if (startLat == 0.0 || startLng == 0.0 || endLat == 0.0 || endLng == 0.0) refuse("请选择起点和终点")
        val fare = fare(car, orderType, distance(startLat, startLng, endLat, endLng))
        // a blank couponsNo or "X" is none; one that can't be used is left out
        val coupon = usable(u.userId, fare.price).firstOrNull { it.no == c.str("couponsNo") }
        val now = System.currentTimeMillis()
        val o = Order(SimpleDateFormat("yyyyMMddHHmmss").format(Date(now)) + "%04d".format(++count % 10000), u.userId, now,
                car, orderType, startLat, startLng, endLat, endLng, fare, coupon, c.str("additionMoney")?.toLongOrNull() ?: 0L, c.body)
        // myCarType 3: straight to the one driver chosen
        if (c.str("myCarType") == "3") {
            assign(o, c.body.strings("myCarUserList").firstNotNullOfOrNull { s.driver(it) } ?: refuse("请选择指派的司机"))
            o.status = 1
        }
        coupon?.isUse = 1
        orders[o.orderNo] = o
        println("Order ${o.orderNo} from ${u.mobilephone}: ${car.text("name")}, ${fare.distance} km, ${o.totalPrice} fen, status ${o.status}")
        return o.orderNo
    }

    private fun order(orderNo: String): Order = orders[orderNo] ?: refuse("订单不存在")

    /** The order named, if it is the user's. */
    private fun mine(c: Call): Order {
        val u = s.user(c.need("userId"))
        return orders[c.need("orderNo")]?.takeIf { it.userId == u.userId } ?: refuse("订单不存在")
    }

    /** The order as getOrderInfo and getUserOrderList answer it. */
    fun view(o: Order): Map<String, Any?> {
        val t = o.sent
        val driver = o.driverId?.let { s.driver(it) }
        val needs = s.seed.getAsJsonObject("extraNeeds")
        val waypoint = (t.text("waypointLatitude")?.toDoubleOrNull() ?: 0.0) != 0.0 ||
                (t.text("waypointLongitude")?.toDoubleOrNull() ?: 0.0) != 0.0
        val user = s.user(o.userId)
        val phone = t.text("customerMobilephone")?.takeIf { it.isNotBlank() } ?: user.mobilephone
        return linkedMapOf(
                "orderNo" to o.orderNo, "createTime" to o.createTime, "status" to o.status,
                "startPlace" to (t.text("startPlace") ?: ""), "startInfoPlace" to (t.text("startInfoPlace") ?: ""),
                "endPlace" to (t.text("endPlace") ?: ""), "endInfoPlace" to (t.text("endInfoPlace") ?: ""),
                "startLatitude" to o.startLat.toString(), "startLongitude" to o.startLng.toString(),
                "endLatitude" to o.endLat.toString(), "endLongitude" to o.endLng.toString(),
                "waypointPlace" to t.text("waypointPlace")?.takeIf { waypoint },
                "waypointInfoPlace" to t.text("waypointInfoPlace")?.takeIf { waypoint },
                "waypointLatitude" to t.text("waypointLatitude")?.takeIf { waypoint },
                "waypointLongitude" to t.text("waypointLongitude")?.takeIf { waypoint },
                "mainCarId" to o.car["id"].asInt, "mainCarName" to o.car.text("name"), "orderType" to o.orderType,
                "totalPrice" to o.totalPrice, "additionMoney" to o.additionMoney, "rewardMoney" to o.rewardMoney,
                "distance" to o.fare.distance, "appointmentTime" to (t.text("appointmentTime")?.toLongOrNull() ?: 0L),
                "remark" to t.text("remark"), "talkMsg" to t.text("talkMsg"),
                // the codes' labels joined, as ExtraDemandActivity shows them
                "additionalNeed" to t.strings("additionalNeeds").size,
                "additionalNeeds" to listOf(t.strings("additionalNeeds").mapNotNull { needs.text(it) }.joinToString(",")),
                "preference" to (t.text("myCarType")?.toIntOrNull() ?: 0),
                "customerName" to (t.text("customerName")?.takeIf { it.isNotBlank() } ?: user.nickName),
                "customerMobilephone" to phone, "customerTel" to phone,
                "sendStreet" to null, "receiveStreet" to null, "sendMobilePhone" to null,
                "isPay" to o.isPay, "isEvaluate" to o.isEvaluate,
                "driverId" to o.driverId, "driverName" to driver?.text("driverName"),
                "driverMobilephone" to driver?.text("mobilephone"), "carPlate" to driver?.text("carPlate"),
                "distanceByDriver" to driver?.let { round1(distance(o.driverLat, o.driverLng, o.startLat, o.startLng)).toString() })
    }

    /** Each poll moves the driver a step toward the start (statuses 1, 6) or the destination (2). */
    private fun position(o: Order): Any? {
        if (o.driverId == null) refuse("暂无司机接单")
        val toStart = o.status == 1 || o.status == 6
        val lat = if (toStart) o.startLat else o.endLat
        val lng = if (toStart) o.startLng else o.endLng
        if (toStart || o.status == 2) {
            val left = distance(o.driverLat, o.driverLng, lat, lng)
            val f = if (left <= STEP_KM) 1.0 else STEP_KM / left
            o.driverLat += (lat - o.driverLat) * f
            o.driverLng += (lng - o.driverLng) * f
        }
        val left = distance(o.driverLat, o.driverLng, lat, lng)
        val total = if (toStart) left + o.fare.distance else left
        return mapOf("startLatitude" to o.startLat, "startLongitude" to o.startLng,
                "driverLatitude" to o.driverLat, "driverLongitude" to o.driverLng,
                "scopeDistance" to round1(left), "scopeTime" to seconds(left), "scopeTotalTime" to seconds(total))
    }

    /** typeId 3 Alipay: its order string; 4 WeChat: the prepay JSON. Amounts are the total and the reward. */
    private fun payOrder(o: Order, typeId: Int): String {
        if (o.isPay == 1) refuse("订单已支付")
        if (o.status != 2 && o.status != 3) refuse("订单当前状态不能支付")
        val amount = o.totalPrice + o.rewardMoney
        val pay = s.seed.getAsJsonObject("pay")
        val now = System.currentTimeMillis()
        println("Pay order ($typeId) for ${o.orderNo}: $amount fen")
        return when (typeId) {
            3 -> {
                val params = sortedMapOf("app_id" to pay.text("alipayAppId")!!, "charset" to "utf-8",
                        "method" to "alipay.trade.app.pay", "version" to "1.0",
                        "timestamp" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(now)),
                        "biz_content" to s.gson.toJson(mapOf("out_trade_no" to o.orderNo, "subject" to "订单" + o.orderNo,
                                "total_amount" to "%d.%02d".format(amount / 100, amount % 100))))
                // Alipay's app-pay order string carries a sign_type and an RSA or RSA2 signature
                // made with the merchant's private key. This sign is a bare SHA-256 hex digest of
                // the sorted pairs, and no sign_type is added.
                params["sign"] = digest("SHA-256", params.entries.joinToString("&") { "${it.key}=${it.value}" })
                params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
            }
            4 -> {
                val params = sortedMapOf("appid" to pay.text("wxAppId")!!, "partnerid" to pay.text("wxPartnerId")!!,
                        "prepayid" to "wx" + s.newToken().take(28), "noncestr" to s.newToken(), "package" to "Sign=WXPay",
                        "timestamp" to (now / 1000).toString())
                // WeChat Pay signs by taking the MD5 of the sorted pairs with "&key=" and the
                // merchant's API key appended, then uppercasing it. Here no key is appended before
                // hashing.
                params["sign"] = digest("MD5", params.entries.joinToString("&") { "${it.key}=${it.value}" }).uppercase()
                s.gson.toJson(params)
            }
            else -> refuse("不支持的支付方式")
        }
    }
}

internal fun JsonObject.strings(name: String): List<String> =
        get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()

/** Kilometres between two points (haversine). */
internal fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val a = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lng2 - lng1) / 2).pow(2)
    return 2 * 6371.0 * asin(sqrt(a))
}

private fun round1(x: Double) = Math.round(x * 10) / 10.0

private fun seconds(km: Double) = (km / SPEED_KMH * 3600).toLong()

private fun digest(algorithm: String, text: String) =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

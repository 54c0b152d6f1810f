// Stand-in for the app's server, which can't be had here (it is not part of the app; the tests and
// `mvn exec:java` run it). A MockWebServer on 127.0.0.1 answers every call of the app's
// UserService, KcUserService, KcCustomerUserService and KcCustomerOrderService in the Result
// envelope {returnValue, errMsg, data, couponsNo}, from state kept in memory and seeded from
// stubs/server/seed.json; it pushes order statuses on the websocket the app opens at
// /websocket/<userId>, keeps the objects that OSS PutObject uploads, and offers the drivers' side
// (outside this project too) as functions here and over HTTP under /driver/... . SMS codes are
// printed on stdout, as the SMS gateway is outside this project. Orders live in Orders.kt.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import okhttp3.HttpUrl
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger

class StubServer {
    internal val gson: Gson = GsonBuilder().serializeNulls().create()
    internal val random = SecureRandom()
    internal val seed: JsonObject = gson.fromJson(File("stubs/server/seed.json").readText(), JsonObject::class.java)
    internal val carTypes: List<JsonObject> = seed.getAsJsonArray("carTypes").map { it.asJsonObject }
    internal val drivers: List<JsonObject> = seed.getAsJsonArray("drivers").map { it.asJsonObject }
    private val startTime = System.currentTimeMillis()
    private val server = MockWebServer()

    internal val users = LinkedHashMap<String, User>()
    private val codes = HashMap<String, String>()
    internal val coupons = ArrayList<Coupon>()
    private val searchRecords = HashMap<String, MutableList<JsonObject>>()
    private val myDrivers = HashMap<String, MutableList<String>>()
    private val reports = ArrayList<Report>()
    private val sockets = HashMap<String, MutableList<WebSocket>>()
    private val objects = HashMap<String, ByteArray>()
    private val orders = Orders(this)
    private val failing = HashSet<String>()

    fun start(port: Int): StubServer {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        })
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.port}/"

    fun shutdown() = server.shutdown()

    /** The last verification code "sent" to this phone, until it is used. */
    fun lastCode(phone: String): String? = synchronized(this) { codes[phone] }

    /** The bytes an OSS PutObject stored under this object key. */
    fun ossObject(key: String): ByteArray? = synchronized(this) { objects[key] }

    /** Whether the user has the order websocket open, so that pushes reach the app. */
    fun isConnected(userId: String): Boolean = synchronized(this) { sockets[userId]?.isNotEmpty() == true }

    // The drivers' side. Each change is pushed to the customer as {"status":N,"orderNo":"..."};
    // an order in the wrong status throws IllegalStateException with the reason.

    /** A driver takes a dispatching order (status 1): driverId, else one the customer chose, else a free one. */
    fun acceptOrder(orderNo: String, driverId: String? = null) {
        synchronized(this) { orders.accept(orderNo, driverId) }
    }

    /** The passenger or goods are aboard (status 2). */
    fun aboard(orderNo: String) {
        synchronized(this) { orders.move(orderNo, 2, setOf(1, 6)) }
    }

    /** Arrived at the destination, not yet finished (status 3). */
    fun arrived(orderNo: String) {
        synchronized(this) { orders.move(orderNo, 3, setOf(2)) }
    }

    /** The driver finishes the order (status 4, done and paid). */
    fun finish(orderNo: String) {
        synchronized(this) { orders.move(orderNo, 4, setOf(2, 3)) }
    }

    /** The pay gateway's notice that the order was paid (isPay 1); the gateway is outside this project. */
    fun paid(orderNo: String) {
        synchronized(this) { orders.paid(orderNo) }
    }

    /** Customer service answers the user's unanswered feedback. */
    fun answerReports(userId: String, answer: String) {
        synchronized(this) { reports.filter { it.userId == userId && it.answer.isEmpty() }.forEach { it.answer = answer } }
    }

    /** Makes the next call of [path], such as "kcCustomerOrder/getDriverPosition", fail as a broken connection would. */
    fun failNext(path: String) = synchronized(this) { failing.add(path) }

    /** The order as getOrderInfo shows it, or null. */
    fun order(orderNo: String): JsonObject? = synchronized(this) { orders.find(orderNo)?.let { gson.toJsonTree(orders.view(it)).asJsonObject } }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath()
        if (path.startsWith("/websocket/")) return webSocket(url.pathSegments().last())
        if (request.method == "PUT") return putObject(url, request.getHeader("Host"), request.body.readByteArray())
        if (synchronized(this) { failing.remove(path.removePrefix("/")) }) return MockResponse().setResponseCode(500)
        val text = request.body.readUtf8()
        val envelope = JsonObject()
        try {
            val body = try {
                if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
            } catch (e: JsonParseException) {
                refuse("参数错误")
            }
            val call = Call(url, body)
            val answer = synchronized(this) { answer(path.removePrefix("/"), call) }
            if (answer === NotFound) return MockResponse().setResponseCode(404)
            val reply = answer as? Reply ?: Reply(answer)
            envelope.addProperty("returnValue", 1)
            envelope.addProperty("errMsg", "")
            // A call with nothing to return still answers an object: the app reads data as non-null (Result<Any>).
            envelope.add("data", reply.data?.let { gson.toJsonTree(it) } ?: JsonObject())
            envelope.addProperty("couponsNo", reply.couponsNo)
        } catch (e: Refusal) {
            envelope.addProperty("returnValue", 0)
            envelope.addProperty("errMsg", e.message)
            envelope.add("data", null)
            envelope.add("couponsNo", null)
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(envelope))
    }

    /** The data of one call (a Reply when it carries a couponsNo), or NotFound for an unknown path. */
    private fun answer(path: String, c: Call): Any? = when (path) {
        "user/sendRegisterVerificationCode" -> {
            val phone = c.need("mobilephone").trim()
            if (!phone.matches(Regex("1\\d{10}"))) refuse("手机号格式不正确")
            if (userByPhone(phone) != null) refuse("该手机号已注册")
            sendCode(phone)
        }
        "user/sendFindPasswordVerificationCode" -> sendCode(userByPhone(c.need("mobilephone").trim())?.mobilephone ?: refuse("该手机号未注册"))
        "user/register" -> {
            val phone = c.need("mobilephone").trim()
            if (userByPhone(phone) != null) refuse("该手机号已注册")
            useCode(phone, c.need("code"))
            val u = User(newId(), phone, c.need("password"), System.currentTimeMillis())
            u.token = newToken()
            u.imei = c.str("imei")
            users[u.userId] = u
            userView(u)
        }
        "user/login" -> {
            val u = userByPhone(c.need("mobilephone").trim()) ?: refuse("该手机号未注册")
            if (u.password != c.need("password")) refuse("密码错误")
            u.token = newToken()
            c.str("imei")?.let { u.imei = it }
            userView(u)
        }
        "user/findPassword" -> {
            val u = userByPhone(c.need("mobilephone").trim()) ?: refuse("该手机号未注册")
            useCode(u.mobilephone, c.need("code"))
            u.password = c.need("newPassword")
            null
        }
        "user/modifyPassword" -> {
            val u = user(c.need("userId"))
            if (u.password != c.need("oldPassword")) refuse("原密码错误")
            u.password = c.need("newPassword")
            null
        }
        "user/resetToken" -> user(c.need("userId")).apply { token = newToken() }.token
        "user/getUserInfo" -> userView(user(c.need("userId")))
        "user/getUserHeadPictureAndNickNameByUserId" -> user(c.need("userId")).let {
            mapOf("nickName" to it.nickName, "headPicture" to (it.headPicture ?: ""))
        }
        "user/modifyHeadPicture" -> user(c.need("userId")).apply { headPicture = c.need("url") }.headPicture
        "user/modifyInfo" -> {
            val u = user(c.need("userId"))
            c.str("nickName")?.takeIf { it.isNotBlank() }?.let { u.nickName = it }
            c.str("sex")?.toIntOrNull()?.let { u.sex = it }
            c.str("city")?.let { u.city = it }
            c.str("province")?.let { u.province = it }
            c.str("address")?.let { u.address = it }
            c.str("signature")?.let { u.signature = it }
            null
        }
        "user/balanceRecharge" -> {
            val u = user(c.need("userId"))
            val money = c.long("money")
            if (money <= 0) refuse("充值金额无效")
            u.balance += money
            println("Recharge ${u.mobilephone}: $money fen by type ${c.str("typeId")}, balance ${u.balance}")
            "R" + System.currentTimeMillis()
        }
        "user/getBalance" -> user(c.need("userId")).balance
        "user/getUserPocketInfo" -> mapOf("balance" to user(c.need("userId")).balance, "baby" to 0L, "merchant" to 0L)
        "user/getPayPasswordStatus" -> if (user(c.need("userId")).payPassword != null) 1 else 0
        "user/setpayPassword" -> {
            val u = c.str("userId")?.let { user(it) } ?: userByPhone(c.need("mobilephone").trim()) ?: refuse("用户不存在")
            val payPassword = c.need("payPassword")
            val login = c.str("loginPassword")
            if (login != null) {
                if (login != u.password) refuse("密码错误")
            } else {
                useCode(u.mobilephone, c.need("code"))
            }
            u.payPassword = payPassword
            null
        }

        "kcUser/getArticalList" -> {
            val type = c.int("type")
            seed.getAsJsonArray("articles").map { it.asJsonObject }.filter { it["type"].asInt == type }
                    .map { mapOf("title" to it.text("title"), "content" to it.text("content"), "createTime" to startTime) }
        }
        // type 1: the customers' reports (the app sends 1), newest first
        "kcUser/getOrderReportList" -> {
            val u = user(c.need("userId"))
            reports.filter { it.userId == u.userId }.sortedByDescending { it.createTime }
                    .map { mapOf("question" to it.content, "answer" to it.answer, "createTime" to it.createTime) }
        }
        "kcCustomerUser/report" -> {
            val u = user(c.need("userId"))
            val content = c.str("content")?.trim() ?: ""
            if (content.isEmpty()) refuse("请输入反馈内容")
            val r = Report("F" + (reports.size + 1), u.userId, c.int("type"), content, System.currentTimeMillis())
            reports.add(r)
            r.id
        }
        "kcCustomerUser/getCustomerMeterAll" -> carTypes
        "kcCustomerUser/getMyCar" -> {
            val u = user(c.need("userId"))
            myDrivers[u.userId].orEmpty().mapNotNull { driver(it) }.map {
                mapOf("driverId" to it.text("driverId"), "driverName" to it.text("driverName"), "userId" to u.userId,
                        "carPlate" to it.text("carPlate"))
            }
        }
        "kcCustomerUser/addMyCar" -> addMyDriver(user(c.need("userId")), driver(c.need("driverId")) ?: refuse("司机不存在"))
        "kcCustomerUser/addMyCarByMobilePhone" -> addMyDriver(user(c.need("userId")),
                drivers.firstOrNull { it.text("mobilephone") == c.need("mobilePhone").trim() } ?: refuse("未找到该手机号的司机"))
        // MyDriversActivity's long press removes a driver (userId, driverId).
        "kcCustomerUser/delMyCar" -> {
            val u = user(c.need("userId"))
            if (myDrivers[u.userId]?.remove(c.need("driverId")) != true) refuse("该司机不在我的司机中")
            null
        }
        "kcCustomerUser/exchangeCoupons" -> {
            val u = user(c.need("userId"))
            val code = c.need("no").trim().uppercase()
            val kind = seed.getAsJsonArray("coupons").map { it.asJsonObject }.firstOrNull { it.text("code") == code }
                    ?: refuse("兑换码无效")
            if (coupons.any { it.userId == u.userId && it.no == code }) refuse("该兑换码已兑换")
            val now = System.currentTimeMillis()
            val coupon = Coupon(u.userId, code, kind["money"].asLong, kind["beyondPrice"].asLong, now,
                    now + kind["days"].asLong * 24 * 3600 * 1000, now)
            coupons.add(coupon)
            mapOf("userId" to u.userId, "no" to coupon.no, "beyondPrice" to coupon.beyondPrice, "isUse" to coupon.isUse,
                    "money" to coupon.money, "isExchange" to 1, "starTime" to coupon.startTime, "endTime" to coupon.endTime)
        }
        // The user's coupons with isUse as asked (unused ones only while valid), newest first and
        // couponsNo, when given, at the top; paged from 1.
        "kcCustomerUser/getCouponsList" -> {
            val u = user(c.need("userId"))
            val isUse = c.int("isUse")
            val first = c.str("couponsNo")
            val now = System.currentTimeMillis()
            coupons.filter { it.userId == u.userId && it.isUse == isUse && (isUse != 0 || now <= it.endTime) }
                    .sortedWith(compareBy<Coupon> { it.no != first }.thenByDescending { it.createTime })
                    .let { page(it, c) }
                    .map {
                        mapOf("userId" to it.userId, "no" to it.no, "startTime" to it.startTime, "endTime" to it.endTime,
                                "isUse" to it.isUse, "money" to it.money, "createTime" to it.createTime, "beyondPrice" to it.beyondPrice)
                    }
        }
        "kcCustomerUser/getTopList" -> orders.topList(user(c.need("userId")), c.int("type"))

        // type 0 start, 1 end; the newest first, one entry per place
        "kcCustomerOrder/addSearchRecord" -> {
            val u = user(c.need("userId"))
            val type = c.int("type")
            if (type != 0 && type != 1) refuse("参数错误")
            val b = c.body
            val record = JsonObject().apply {
                add("location", JsonObject().apply {
                    addProperty("M", b.text("M")?.toDoubleOrNull() ?: 0.0)
                    addProperty("O", b.text("O")?.toDoubleOrNull() ?: 0.0)
                    addProperty("lat", c.dbl("lat"))
                    addProperty("lng", c.dbl("lng"))
                })
                addProperty("name", b.text("place") ?: "")
                addProperty("address", b.text("placeInfo") ?: "")
                addProperty("type", type)
                for (k in listOf("typecode", "adcode", "id", "district")) addProperty(k, b.text(k) ?: "")
            }
            val list = searchRecords.getOrPut("${u.userId}/$type") { ArrayList() }
            list.removeAll { it["name"] == record["name"] && it["location"] == record["location"] }
            list.add(0, record)
            while (list.size > 10) list.removeAt(list.size - 1)
            null
        }
        "kcCustomerOrder/getSearchRecord" -> searchRecords["${user(c.need("userId")).userId}/${c.int("type")}"].orEmpty().toList()
        "kcCustomerOrder/delSearchRecord" -> {
            searchRecords.remove("${user(c.need("userId")).userId}/${c.int("type")}")
            null
        }

        "driver/orders" -> orders.waiting()
        "driver/acceptOrder" -> orders.accept(c.need("orderNo"), c.str("driverId"))
        "driver/aboard" -> orders.move(c.need("orderNo"), 2, setOf(1, 6))
        "driver/arrived" -> orders.move(c.need("orderNo"), 3, setOf(2))
        "driver/finish" -> orders.move(c.need("orderNo"), 4, setOf(2, 3))
        "pay/notify" -> orders.paid(c.need("orderNo"))
        else -> if (path.startsWith("kcCustomerOrder/")) orders.answer(path.removePrefix("kcCustomerOrder/"), c) else NotFound
    }

    private fun webSocket(userId: String) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@StubServer) { sockets.getOrPut(userId) { ArrayList() }.add(webSocket) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            drop(userId, webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop(userId, webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop(userId, webSocket)
    })

    private fun drop(userId: String, webSocket: WebSocket) {
        synchronized(this) { sockets[userId]?.remove(webSocket) }
    }

    internal fun push(userId: String, status: Int, orderNo: String) {
        val text = gson.toJson(mapOf("status" to status, "orderNo" to orderNo))
        sockets[userId]?.forEach { it.send(text) }
    }

    // OSS: path style (http://127.0.0.1:port/<bucket>/<key>) for an IP endpoint, else <bucket>.<host>/<key>
    private fun putObject(url: HttpUrl, host: String?, bytes: ByteArray): MockResponse {
        val hostName = host?.substringBefore(':') ?: url.host()
        val pathStyle = hostName == "localhost" || hostName.matches(Regex("[0-9.]+"))
        val key = url.pathSegments().drop(if (pathStyle) 1 else 0).joinToString("/")
        if (key.isEmpty()) return MockResponse().setResponseCode(400)
        // The body is stored as sent and any Content-MD5 header is ignored, whereas OSS itself
        // checks a Content-MD5 header against the body and refuses a mismatch with an
        // InvalidDigest error.
        synchronized(this) { objects[key] = bytes }
        val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }
        return MockResponse().setHeader("ETag", "\"$md5\"").setHeader("x-oss-request-id", newToken())
    }

    internal fun user(userId: String): User = users[userId] ?: refuse("用户不存在")

    private fun userByPhone(phone: String): User? = users.values.firstOrNull { it.mobilephone == phone }

    internal fun driver(driverId: String): JsonObject? = drivers.firstOrNull { it.text("driverId") == driverId }

    private fun addMyDriver(u: User, driver: JsonObject): Any? {
        val list = myDrivers.getOrPut(u.userId) { ArrayList() }
        val id = driver.text("driverId")!!
        if (id in list) refuse("该司机已在我的司机中")
        list.add(id)
        return null
    }

    private fun sendCode(phone: String): Any? {
        val code = "%06d".format(random.nextInt(1000000))
        codes[phone] = code
        println("SMS to $phone: $code")
        return null
    }

    private fun useCode(phone: String, code: String) {
        if (codes[phone] == null || codes[phone] != code.trim()) refuse("验证码错误")
        codes.remove(phone)
    }

    private fun newId(): String {
        var id: String
        do id = (1000000000L + (random.nextDouble() * 8999999999L).toLong()).toString() while (users.containsKey(id))
        return id
    }

    internal fun newToken() = UUID.randomUUID().toString().replace("-", "")

    private fun userView(u: User) = mapOf(
            "userId" to u.userId, "token" to u.token, "mobilephone" to u.mobilephone, "nickName" to u.nickName,
            "headPicture" to u.headPicture, "sex" to u.sex, "city" to u.city, "province" to u.province,
            "address" to u.address, "signature" to u.signature, "alipayAccount" to null, "alipayName" to null,
            "createTime" to u.createTime, "status" to 0, "isImeiTrue" to 1)
}

internal class User(val userId: String, val mobilephone: String, var password: String, val createTime: Long) {
    var token = ""
    var imei: String? = null
    var nickName = "用户" + mobilephone.takeLast(4)
    var headPicture: String? = null
    var sex = 0
    var city: String? = null
    var province: String? = null
    var address: String? = null
    var signature: String? = null
    var balance = 0L
    var payPassword: String? = null
}

internal class Coupon(val userId: String, val no: String, val money: Long, val beyondPrice: Long, val startTime: Long,
                      val endTime: Long, val createTime: Long) {
    var isUse = 0
}

internal class Report(val id: String, val userId: String, val type: Int, val content: String, val createTime: Long) {
    var answer = ""
}

/** The answer to a path no call names. */
internal object NotFound

/** An answer that carries the envelope's couponsNo too. */
internal class Reply(val data: Any?, val couponsNo: String? = null)

internal class Refusal(message: String) : IllegalStateException(message)

internal fun refuse(message: String): Nothing = throw Refusal(message)

internal fun JsonObject.text(name: String): String? =
        get(name)?.let { if (it.isJsonNull) null else if (it.isJsonPrimitive) it.asString else it.toString() }

/** One call's parameters: the query's, else the JSON body's. */
internal class Call(private val url: HttpUrl, val body: JsonObject) {
    fun str(name: String): String? = url.queryParameter(name) ?: body.text(name)
    fun need(name: String): String = str(name)?.takeIf { it.isNotBlank() } ?: refuse("缺少参数$name")
    fun int(name: String): Int = need(name).toIntOrNull() ?: refuse("参数错误$name")
    fun long(name: String): Long = need(name).toLongOrNull() ?: refuse("参数错误$name")
    fun dbl(name: String): Double = need(name).toDoubleOrNull() ?: refuse("参数错误$name")
}

/** Page pageIndex (from 1) of pageCount items. */
internal fun <T> page(list: List<T>, c: Call): List<T> {
    val count = c.int("pageCount")
    if (count <= 0) refuse("参数错误pageCount")
    return list.drop((maxOf(c.int("pageIndex"), 1) - 1) * count).take(count)
}

/** Starts the stand-in on the port given (8080 by default) and serves until stopped. */
fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in server at ${server.baseUrl}")
    Thread.currentThread().join()
}

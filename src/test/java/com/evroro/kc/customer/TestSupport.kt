package com.evroro.kc.customer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.evroro.kc.customer.bean.RegisterReq
import com.evroro.kc.customer.bean.SendRegisterVerificationCodeReq
import com.evroro.kc.customer.bean.UserInfo
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.util.encryptToPwd
import com.evroro.kc.customer.util.PreferenceUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** The server stand-in, started once on a free port of this machine before the app reads its setting. */
object TestServer {
    var phones = 1000
    val server: StubServer by lazy {
        StubServer().start(0).also { System.setProperty("kc.server", it.baseUrl) }
    }
}

/** Runs the main looper until [done] holds, while the app's calls run on their own threads. */
fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
}

/** The next screen the app starts, once it starts one. */
fun nextStarted(): Intent {
    var next: Intent? = null
    waitUntil { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
    return next!!
}

/** Launches the screen an intent names, as Android would. */
fun <T : Activity> launch(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Registers a user on the server stand-in through the app's own calls and stores it as register does. */
fun loggedIn(phone: String = "1380000" + TestServer.phones++): UserInfo {
    val server = TestServer.server
    val users = ServiceManager.userService
    users.sendRegisterVerificationCode(SendRegisterVerificationCodeReq(phone)).blockingFirst()
    val code = server.lastCode(phone)!!
    val info = users.register(RegisterReq(phone, "abc123".encryptToPwd(), code, type = "1")).blockingFirst().data
    val user = UserInfo(mobilephone = phone, token = info.token, userId = info.userId)
    PreferenceUtil.setUserInfo(user)
    return user
}

/** Screen [T], opened while the server stand-in refuses the user's calls (as it does a user it doesn't know), once it says so. */
internal inline fun <reified T : Activity> refused(userId: String): T {
    val server = TestServer.server
    val user = synchronized(server) { server.users.remove(userId)!! }
    val toasts = ShadowToast.shownToastCount()
    return Robolectric.buildActivity(T::class.java).setup().get().also {
        waitUntil { ShadowToast.shownToastCount() > toasts }
        synchronized(server) { server.users[userId] = user }
    }
}

/*
 * Robolectric tests of login, registration and password reset. Each test starts from the splash
 * screen with no stored user, so it reaches LoginActivity the way the app does. The tests type
 * into fields and tap buttons by id, then check the next started intent, toasts, dialogs,
 * finishing state and the user saved in PreferenceUtil against replies from TestServer. Replies
 * arrive asynchronously, so checks that depend on them go through waitUntil, while checks made
 * right after a tap expect the screen to have judged the input itself.
 */
package com.evroro.kc.customer

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.view.ForgetPasswordActivity
import com.evroro.kc.customer.view.LoginActivity
import com.evroro.kc.customer.view.RegisterActivity
import com.evroro.kc.customer.view.SplashActivity
import com.evroro.kc.customer.view.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so each use reads the current test's application rather than one cached when the
     * class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestServer.server

    @Before
    fun setUp() {
        // Evaluated only to touch TestServer.server before any screen sends a request.
        server
        // Screens started in these tests run with location already granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** The app's start with no stored user: splash, then login. */
    private fun start(): LoginActivity {
        // Clearing the stored user sends splash on to login. setup() runs the splash through
        // resume, and the activity it starts is launched as the login screen.
        PreferenceUtil.setUserInfo(null)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return launch(nextStarted())
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun opened() = nextStarted().component!!.className

    @Test
    fun logInStoresTheUserAndOpensMainInLoginsPlace() {
        val user = loggedIn()
        val login = start()
        login.type(R.id.phone_number, user.mobilephone!!)
        login.tap(R.id.login_button)
        // This tap has a phone number but no password, and the test expects no dialog to open for
        // it.
        assertNull(ShadowDialog.getLatestDialog())

        login.type(R.id.password, "wrong1")
        login.tap(R.id.login_button)
        // A wrong password is answered by the server, so the test waits for its toast; the login
        // screen stays open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(login.isFinishing)

        login.type(R.id.password, "abc123")
        login.tap(R.id.login_button)
        // With the password the test expects for this user, MainActivity opens, login finishes and
        // the stored user id matches.
        assertEquals(MainActivity::class.java.name, opened())
        assertTrue(login.isFinishing)
        assertEquals(user.userId, PreferenceUtil.getUserInfo()!!.userId)
    }

    @Test
    fun theEyeShowsAndHidesThePasswordOnLoginRegisterAndForgotPassword() {
        val login = start()
        login.tap(R.id.register)
        val register = launch<RegisterActivity>(nextStarted())
        login.tap(R.id.forget_password)
        val forgot = launch<ForgetPasswordActivity>(nextStarted())
        // Login, register and forgot-password all stay alive, so each password field is checked in
        // turn: masked, shown after one tap on the eye, then masked again after a second tap.
        for (screen in listOf(login, register, forgot)) {
            val password = screen.findViewById<EditText>(R.id.password)
            assertTrue(password.transformationMethod is PasswordTransformationMethod)
            screen.tap(R.id.pwd_eye)
            assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
            screen.tap(R.id.pwd_eye)
            assertTrue(password.transformationMethod is PasswordTransformationMethod)
        }
    }

    @Test
    fun registerCountsDownForTheCodeAndOpensMainClosingLogin() {
        val login = start()
        login.tap(R.id.register)
        val register = launch<RegisterActivity>(nextStarted())
        val getCode = register.findViewById<TextView>(R.id.get_v_code_button)
        // This tap comes before any phone number is typed; only the second tap, made with a
        // number, is waited on.
        register.tap(R.id.get_v_code_button)
        // A random number in the 1390000 range keeps this phone apart from the numbered 1391004
        // users that locatedUser creates.
        val phone = "1390000" + (1000..9999).random()
        register.type(R.id.phone_number, phone)
        register.tap(R.id.get_v_code_button)
        waitUntil { !getCode.isEnabled }
        // The button is disabled at the start of its 60-second countdown.
        assertEquals("60秒", getCode.text)

        // The prefixed code is deliberately wrong. With the three-letter password the screen shows
        // a string-resource toast; with abc123 the server rejects the code, which makes two toasts
        // in all, and commit is enabled again afterwards.
        register.type(R.id.v_code, "x" + server.lastCode(phone))
        register.type(R.id.password, "abc")
        register.tap(R.id.commit)
        assertEquals(app.getString(R.string.wjmm_xgmm_zc_hint3), ShadowToast.getTextOfLatestToast())
        register.type(R.id.password, "abc123")
        register.tap(R.id.commit)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(register.findViewById<View>(R.id.commit).isEnabled)
        assertEquals(2, ShadowToast.shownToastCount())

        // Advancing the main looper by 60 seconds ends the countdown and re-enables the button.
        // With the real code, commit then opens main and finishes both the register and login
        // screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(getCode.isEnabled)
        register.type(R.id.v_code, server.lastCode(phone)!!)
        register.tap(R.id.commit)
        assertEquals(MainActivity::class.java.name, opened())
        assertTrue(register.isFinishing && login.isFinishing)
        assertEquals(phone, PreferenceUtil.getUserInfo()!!.mobilephone)
    }

    @Test
    fun forgotPasswordSetsANewPasswordThatLogsIn() {
        val phone = loggedIn().mobilephone!!
        val login = start()
        login.tap(R.id.forget_password)
        val forgot = launch<ForgetPasswordActivity>(nextStarted())
        forgot.type(R.id.phone_number, phone)
        forgot.tap(R.id.get_v_code_button)
        // Waits until the server has issued a code for this phone before typing it.
        waitUntil { server.lastCode(phone) != null }
        forgot.type(R.id.check_code, server.lastCode(phone)!!)
        forgot.type(R.id.password, "new789")
        forgot.tap(R.id.commit)
        // The screen finishes with its success toast once the reset succeeds. Login is still open
        // and then logs in with the new password.
        waitUntil { forgot.isFinishing }
        assertEquals(app.getString(R.string.wjmm_success), ShadowToast.getTextOfLatestToast())

        login.type(R.id.phone_number, phone)
        login.type(R.id.password, "new789")
        login.tap(R.id.login_button)
        assertEquals(MainActivity::class.java.name, opened())
    }
}

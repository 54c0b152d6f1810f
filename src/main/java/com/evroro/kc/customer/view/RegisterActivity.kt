/*
 * Runs the sign-up screen, where the user enters a phone number, verification code and password.
 * Requesting a code calls the user service and, only on a correct result, starts a 60-second
 * countdown that keeps the code button disabled. Submitting checks the fields, sends the encrypted
 * password to the register call, saves the returned profile in preferences, then opens the main
 * screen. The login screen is removed from the activity stack and this screen finishes. Every
 * click goes through one id-based dispatcher, and all network subscriptions share one
 * CompositeDisposable that is disposed, with the timer, in onDestroy.
 */
package com.evroro.kc.customer.view

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.RegisterReq
import com.evroro.kc.customer.bean.RegisterReturnInfo
import com.evroro.kc.customer.bean.SendRegisterVerificationCodeReq
import com.evroro.kc.customer.bean.UserInfo
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.removeActivity
import com.evroro.kc.customer.util.encryptToPwd
import com.evroro.kc.customer.view.main.MainActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity() {

    /**
     * Assigned in onCreate; onDestroy cancels it, so it must be set before the activity can be
     * destroyed.
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Starts false, so the password begins masked; click flips it after each toggle.
     */
    private var isPasswordVisible = false

    /**
     * Holds the code and register subscriptions so onDestroy can dispose them and no callback
     * touches views after the screen is gone.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        action_title.text = resources.getString(R.string.zc)

        // Only the second string sits inside the anchor, so only that part becomes a link once
        // LinkMovementMethod is set.
        val agreementsStr = resources.getString(R.string.zc_hint_a) + "<a href='kc_project://agreements'>" + resources.getString(R.string.zc_hint_b) + "</a>"
        agreements.text = Html.fromHtml(agreementsStr)
        agreements.movementMethod = LinkMovementMethod()

        // Countdown before the verification code can be requested again
        countDownTimer = object : CountDownTimer(1000 * 60, 1000) {
            // Restores the original label and re-enables the button once the 60 seconds run out.
            override fun onFinish() {
                get_v_code_button.isEnabled = true
                get_v_code_button.text = resources.getString(R.string.wjmm_zc_hqyzm)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59,400 ms left shows "59秒". Disabling on every
                // tick keeps the button locked for the whole countdown.
                get_v_code_button.text = String.format("%d秒", millisUntilFinished / 1000)
                get_v_code_button.isEnabled = false
            }
        }

        // All three buttons share click, which tells them apart by view id.
        pwd_eye.setOnClickListener { click(it) }
        get_v_code_button.setOnClickListener { click(it) }
        commit.setOnClickListener { click(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        countDownTimer.cancel()
    }

    private fun click(view: View) {
        when (view.id) {
            R.id.pwd_eye -> {
                // When the text is visible it is masked again and the eyes2 icon shown; otherwise
                // the plain text and eyes icon are shown.
                if (isPasswordVisible) {
                    password.transformationMethod = PasswordTransformationMethod.getInstance()
                    pwd_eye.setImageResource(R.drawable.eyes2_icon)
                } else {
                    password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    pwd_eye.setImageResource(R.drawable.eyes_icon)
                }
                isPasswordVisible = !isPasswordVisible
                password.postInvalidate()
                // Moves the cursor back to the end of the text after the display mode changes.
                password.setSelection(password.text.length)
            }

            R.id.get_v_code_button -> {
                CommonUtil.closeSoftKeyboard(this,phone_number)
                // A blank phone number does nothing and shows no message.
                if (!phone_number.text.isBlank()) {
                    val disposable = ServiceManager.userService.sendRegisterVerificationCode(SendRegisterVerificationCodeReq(phone_number.text.toString().trim()))
                            .compose(ThreadCompose())
                            .subscribe({ data ->
                                data.handleResult(onCorrectListener = {
                                    countDownTimer.start()
                                }, onErrorCallback = { _, msg ->
                                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                                })
                            }, {
                                it.printStackTrace()
                            })
                    disposable.addTo(compositeDisposable)
                }
            }

            R.id.commit -> {
                CommonUtil.closeSoftKeyboard(this,password)
                val pwd = password.text.toString().trim()
                val vCode = v_code.text.toString().trim()
                val phoneNumber = phone_number.text.toString().trim()
                // Any blank field ends the submit silently.
                if (phoneNumber.isBlank() || vCode.isBlank() || pwd.isBlank()) return
                // A password that fails CommonUtil's rule shows the hint text and sends nothing.
                if(!CommonUtil.isPwdValidate(pwd)){
                    Toast.makeText(this,view.resources.getString(R.string.wjmm_xgmm_zc_hint3),Toast.LENGTH_SHORT).show()
                    return
                }
                // Blocks repeat submits while the request runs. Both failure paths enable it
                // again; success does not, because the screen finishes.
                commit.isEnabled = false
                // The password is sent only in its encryptToPwd form, never as typed.
                val disposable = ServiceManager.userService.register(RegisterReq(
                        phoneNumber,
                        pwd.encryptToPwd(),
                        vCode,
                        null,
                        "wzkc"
                ))
                        .compose(ThreadCompose())
                        .doOnSubscribe {
                            // The progress dialog opens on subscribe and is closed in both the
                            // success and error handlers.
                            showProgress(view.resources.getString(R.string.zztj))
                        }
                        .subscribe({
                            dismissProgress()
                            // On a correct result the returned fields are copied one by one into a
                            // fresh UserInfo.
                            it.handleResult(onCorrectListener = { data ->
                                val userInfo = UserInfo()
                                userInfo.nickName = data.nickName
                                userInfo.headPicture = data.headPicture
                                userInfo.mobilephone = data.mobilephone
                                userInfo.address = data.address
                                userInfo.city = data.city
                                userInfo.token = data.token
                                data.sex?.let {
                                    // Assigned only when the server sends a sex value, so a null
                                    // keeps UserInfo's default.
                                    userInfo.sex = it
                                }
                                userInfo.userId = data.userId
                                userInfo.alipayAccount = data.alipayAccount
                                userInfo.alipayName = data.alipayName
                                userInfo.createTime = data.createTime
                                userInfo.province = data.province
                                userInfo.status = data.status
                                PreferenceUtil.setUserInfo(userInfo)
                                startActivity<MainActivity>()
                                removeActivity(LoginActivity::class.java.name)
                                finish()
                            }, onErrorCallback = { _, msg ->
                                commit.isEnabled = true
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                            })
                        }, {
                            // A network failure re-enables submit and closes the dialog, but only
                            // logs the error, so the user sees no message.
                            commit.isEnabled = true
                            dismissProgress()
                            it.printStackTrace()
                        })
                disposable.addTo(compositeDisposable)
            }
        }
    }
}

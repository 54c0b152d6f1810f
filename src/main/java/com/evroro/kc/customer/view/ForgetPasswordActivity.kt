/*
 * Runs a password reset by phone verification code, with every click routed through click(), which
 * dispatches on the view id. A code request that the server accepts starts a 60-second countdown
 * that locks the request button. Submitting sends the trimmed phone number, the code and the
 * encrypted new password, then closes the screen on success. Network subscriptions collect in
 * compositeDisposable, and onDestroy disposes of them together with the timer.
 */
package com.evroro.kc.customer.view

import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.FindPasswordReq
import com.evroro.kc.customer.bean.SendFindPasswordVerificationCodeReq
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.encryptToPwd

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity : BaseActivity() {

    // Holds each subscription started in click so that onDestroy can end them all at once and no
    // callback touches views after the screen is gone.
    private val compositeDisposable = CompositeDisposable()
    // Starts false to match the masked field, and pwd_eye clicks flip it after swapping the
    // transformation.
    private var isPasswordVisible: Boolean = false

    // Assigned in onCreate before any listener exists, and onDestroy relies on that assignment to
    // cancel it.
    private lateinit var countDownTimer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)

        action_title.text = resources.getString(R.string.wjmm_title)

        // Runs 60 000 ms in 1 000 ms ticks, and is started only by a successful code request.
        countDownTimer = object : CountDownTimer(60 * 1000L, 1000) {
            override fun onFinish() {
                // Re-enables the button and restores its label once the countdown ends.
                get_v_code_button.isEnabled = true
                get_v_code_button.text = resources.getString(R.string.wjmm_zc_hqyzm)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59 400 ms left shows 59.
                val sec = millisUntilFinished / 1000
                get_v_code_button.text = String.format("%d秒", sec)
                // Disabled on every tick, so the button stays locked throughout the countdown.
                get_v_code_button.isEnabled = false
            }

        }

        pwd_eye.setOnClickListener {
            click(it)
        }
        get_v_code_button.setOnClickListener {
            click(it)
        }
        commit.setOnClickListener {
            click(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        countDownTimer.cancel()
    }

    // Ids not listed fall into the empty else branch.
    private fun click(v: View) {
        when (v.id) {
            R.id.get_v_code_button -> {
                // Closing the keyboard comes before the blank check, so it hides even when no
                // request is sent.
                CommonUtil.closeSoftKeyboard(this, phone_number)

                // A blank number sends nothing and shows no message.
                if (phone_number.text.isBlank()) {
                    return
                }
                ServiceManager.userService
                    .sendFindPasswordVerificationCode(SendFindPasswordVerificationCodeReq(phone_number.text.toString().trim()))
                    .compose(ThreadCompose())
                    .subscribe({
                        // Only a successful result starts the countdown; a server error shows its
                        // message and leaves the button usable for a retry.
                        it.handleResult(onCorrectListener = {
                            countDownTimer.start()
                        }, onErrorCallback = { code, msg ->
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                        })
                    }, {
                        // Transport failures are only logged, and the countdown does not start.
                        it.printStackTrace()
                    }).addTo(compositeDisposable)
            }

            R.id.commit -> {
                CommonUtil.closeSoftKeyboard(this, password)

                // Inputs are trimmed first, so whitespace-only input counts as blank.
                val passwordStr = password.text.toString().trim()
                val code = check_code.text.toString().trim()
                val mobilePhone = phone_number.text.toString().trim()
                if (mobilePhone.isBlank()) return
                if (code.isBlank()) return
                if (code.isBlank()) return
                // A password that fails CommonUtil.isPwdValidate shows the hint and returns before
                // commit is disabled.
                if (!CommonUtil.isPwdValidate(passwordStr)) {
                    val message = v.resources.getString(R.string.wjmm_xgmm_zc_hint3)
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    return
                }


                // Disabled to block double submission, and re-enabled on both failure paths;
                // success finishes the activity instead.
                commit.isEnabled = false

                // The password goes through encryptToPwd before FindPasswordReq is built, while
                // the phone and code are sent as trimmed text.
                ServiceManager.userService
                    .findPassword(FindPasswordReq(mobilePhone, code, passwordStr.encryptToPwd()))
                    .compose(ThreadCompose())
                    .doOnSubscribe {
                        // The progress shown here is dismissed in both the success and error
                        // handlers.
                        showProgress(v.resources.getString(R.string.zztj))
                    }
                    .subscribe({
                        dismissProgress()

                        it.handleResult(onCorrectListener = {
                            val message = v.resources.getString(R.string.wjmm_success)
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                            finish()
                        }, onErrorCallback = { code, msg ->
                            commit.isEnabled = true
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                        })

                    }, {
                        commit.isEnabled = true
                        dismissProgress()
                        it.printStackTrace()
                    }).addTo(compositeDisposable)
            }

            R.id.pwd_eye -> {
                // Visible text is masked again with PasswordTransformationMethod, while
                // HideReturnsTransformationMethod reveals it.
                if (isPasswordVisible) {
                    password.transformationMethod = PasswordTransformationMethod.getInstance()
                    pwd_eye.setImageResource(R.drawable.eyes2_icon)
                } else {
                    password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    pwd_eye.setImageResource(R.drawable.eyes_icon)
                }
                isPasswordVisible = !isPasswordVisible
                password.postInvalidate()
                //切换后将EditText光标置于末尾
                password.setSelection(password.text.length)
            }

            else -> {
            }
        }
    }
}

/*
 * Runs the login screen: it checks the typed phone number and password, sends a login request, and
 * on success saves the returned user data and opens the main screen. A click handler routes the
 * login button, the register and forgot-password links, and the eye icon by view id. The login
 * request is built with a chain of calls. Its progress dialog is shown when the request starts and
 * is dismissed on both the result path and the error path. Its subscription is kept in a
 * CompositeDisposable, which is cleared in onDestroy.
 */
package com.evroro.kc.customer.view

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.LoginReq
import com.evroro.kc.customer.bean.UserInfo
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.encryptToPwd
import com.evroro.kc.customer.view.main.MainActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    /**
     * When false the password is masked, so the next eye click shows it in plain text. The click
     * flips this value after swapping the transformation and icon.
     */
    private var isPasswordVisible = false
    /**
     * Holds the login subscription so onDestroy can dispose it and no callback runs after the
     * activity is gone.
     */
    private val compositeDisposable = CompositeDisposable();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
        // INVISIBLE hides the back arrow but keeps the space it takes in the title bar.
        findViewById<ImageView>(R.id.action_back).visibility = View.INVISIBLE
        findViewById<EmojiconTextView>(R.id.action_title).text = resources.getString(R.string.dl_dl)

        // All four clickable views share one handler, which picks the action by view id.
        findViewById<TextView>(R.id.login_button).setOnClickListener(::click)
        findViewById<TextView>(R.id.register).setOnClickListener(::click)
        findViewById<TextView>(R.id.forget_password).setOnClickListener(::click)
        findViewById<ImageView>(R.id.pwd_eye).setOnClickListener(::click)
    }

    private fun click(v: View) {
        when (v.id) {
            R.id.login_button -> {
                 val number = findViewById<EditText>(R.id.phone_number).text.toString().trim()
                 val pwd = findViewById<EditText>(R.id.password).text.toString().trim()

                 // A blank number or password (after trimming) returns silently, with no request
                 // and no message.
                 if (number.isBlank() || pwd.isBlank()) {
                     return
                 }

                // The password goes through encryptToPwd before it is put into the request.
                ServiceManager.userService
                        .login(LoginReq(number, pwd.encryptToPwd()))
                        .compose(ThreadCompose())
                        .doOnSubscribe {
                            // Shown when the request is subscribed. The result lambda and the
                            // error lambda both dismiss it.
                            showProgress(v.resources.getString(R.string.zzdl))
                        }
                        .subscribe({ result ->
                            dismissProgress()
                            // The first callback gets the user data on success. The second gets a
                            // message that is shown as a toast.
                            result.handleResult({ it ->
                                    val userInfo = UserInfo()
                                    userInfo.nickName = it.nickName
                                    userInfo.headPicture = it.headPicture
                                    userInfo.mobilephone = it.mobilephone
                                    userInfo.address = it.address
                                    userInfo.city = it.city
                                    userInfo.token = it.token
                                    // Nullable numeric fields only overwrite the defaults when present
                                    it.sex?.let { sex -> userInfo.sex = sex }
                                    // Fields without a null check are copied as-is, even when the
                                    // response value is null.
                                    userInfo.userId = it.userId
                                    userInfo.alipayAccount = it.alipayAccount
                                    userInfo.alipayName = it.alipayName
                                    userInfo.createTime = it.createTime
                                    it.status?.let { status -> userInfo.status = status }
                                    it.isImeiTrue?.let { imeiTrue -> userInfo.isImeiTrue = imeiTrue }
                                    // The user is saved before MainActivity starts. Calling finish
                                    // then takes login off the back stack, so Back does not return
                                    // to it.
                                    PreferenceUtil.setUserInfo(userInfo)

                                    startActivity<MainActivity>()
                                    finish()
                            }, { _, msg ->
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                            })
                        }, {
                            // Network or other stream errors only print the stack trace, so the
                            // user sees no message.
                            dismissProgress()
                            it.printStackTrace()
                        })
                        .addTo(compositeDisposable)
            }
            R.id.register -> {
                startActivity<RegisterActivity>()
            }
            R.id.forget_password -> {
                startActivity<ForgetPasswordActivity>()
            }
            R.id.pwd_eye -> {
                if (isPasswordVisible) {
                    findViewById<EditText>(R.id.password).transformationMethod = PasswordTransformationMethod.getInstance()
                    // The icon set here reflects the state being entered, not the state being
                    // left.
                    findViewById<ImageView>(R.id.pwd_eye).setImageResource(R.drawable.eyes2_icon)
                } else {
                    findViewById<EditText>(R.id.password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.pwd_eye).setImageResource(R.drawable.eyes_icon)
                }
                isPasswordVisible = !isPasswordVisible
                findViewById<EditText>(R.id.password).postInvalidate()
                // Putting the cursor at the end of the text means the user keeps typing after the
                // last character once the view is switched.
                findViewById<EditText>(R.id.password).setSelection(findViewById<EditText>(R.id.password).text.length)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here cancels a login still in flight, so its callbacks cannot touch a
        // destroyed activity.
        compositeDisposable.dispose()
    }
}

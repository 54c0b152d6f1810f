/*
 * Adds a car for the logged-in user by the entered mobile number. Tapping the right action reads
 * the user id and the number, then calls addMyCarByMobilePhone with a progress dialog shown. On a
 * correct result it toasts, returns RESULT_OK to the caller and finishes. A reported error toasts
 * its message and the screen stays open. Every request subscription goes into compositeDisposable,
 * which onDestroy disposes.
 */
package com.evroro.kc.customer.view.menu

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.AddMyCarByMobilePhoneReq
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.view.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class AddDriverActivity : BaseActivity() {

    /**
     * Holds every request subscription made by this screen so onDestroy can cancel them together.
     */
    private var compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_driver)
        findViewById<TextView>(R.id.action_title).text = resources.getString(R.string.tjwdsj)
        findViewById<TextView>(R.id.action_right).text = resources.getString(R.string.qd)
        findViewById<TextView>(R.id.action_right).setOnClickListener {

            // Without stored user info or a userId, the tap does nothing.
            val userId = PreferenceUtil.getUserInfo()?.userId ?: return@setOnClickListener
            // The number is not trimmed, so surrounding spaces are sent as typed. Only an
            // all-blank value is rejected.
            val number = findViewById<EditText>(R.id.number).text.toString()
            if (number.isBlank()) {
                return@setOnClickListener
            }

            ServiceManager.kcCustomerUserService
                .addMyCarByMobilePhone(AddMyCarByMobilePhoneReq(userId, number))
                .compose(ThreadCompose())
                .doOnSubscribe {
                    // Shown when the request is subscribed. Both the result and the failure branch
                    // dismiss it.
                    showProgress(resources.getString(R.string.zztj))
                }
                .subscribe({
                    dismissProgress()
                    // Only onCorrectListener sets RESULT_OK and closes. onErrorCallback ignores
                    // its first argument and shows only the message.
                    it.handleResult(onCorrectListener = {
                        Toast.makeText(this@AddDriverActivity, resources.getString(R.string.tjcg), Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, onErrorCallback = { _, err ->
                        Toast.makeText(this, err, Toast.LENGTH_SHORT).show()
                    })
                }, {
                    dismissProgress()
                    // Transport failures are only logged, with no toast, and the screen stays open
                    // for another try.
                    it.printStackTrace()
                })
                .addTo(compositeDisposable)

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any pending request, so its callbacks do not reach this finished
        // activity.
        compositeDisposable.dispose()

    }
}

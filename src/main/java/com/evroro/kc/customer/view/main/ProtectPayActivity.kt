/*
 * Shows an order's fare breakdown and lets the customer add an optional tip before moving on to
 * PayActivity. onCreate reads the order and driver details from the launching intent, then
 * requests the price detail. That response fills the views and sets thisTotalPrice, carName and
 * distance. The submit handler either forwards these values straight to PayActivity or first posts
 * the tip and then forwards the total with the tip added. Both network subscriptions go into one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.evroro.kc.customer.view.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.SetRewordMoneyReq
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutServiceDistance_key
import com.evroro.kc.customer.util.aboutServiceDriverCarName_key
import com.evroro.kc.customer.util.aboutServiceDriverCarNo_key
import com.evroro.kc.customer.util.aboutServiceDriverId_key
import com.evroro.kc.customer.util.aboutServiceDriverName_key
import com.evroro.kc.customer.util.aboutServiceDriverPhone_key
import com.evroro.kc.customer.util.aboutTotalPrice_key
import com.evroro.kc.customer.util.fen2yuan
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.menu.FeesActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.jetbrains.anko.startActivity

class ProtectPayActivity : BaseActivity() {

    /**
     * Holds the price-detail subscription and any tip subscription, so onDestroy can cancel
     * whichever is still pending.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var orderNo = ""
    var driverNameStr = ""
    private var driverIdStr = ""
    var carNo = ""
    private var driverPhone = ""
    var carName = ""

    /**
     * Only the price-detail response sets this, and the same goes for carName and distance. Until
     * that response arrives they keep their defaults (0, empty, 0.0), and those defaults are what
     * submit forwards to PayActivity.
     */
    var thisTotalPrice: Long = 0

    var distance: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protect_pay)
        val actionTitle: EmojiconTextView = findViewById(R.id.action_title)
        actionTitle.text = resources.getString(R.string.zf)

        // The order number and driver details come only from the launching intent and are passed
        // on unchanged to PayActivity in both submit branches.
        orderNo = intent.getStringExtra(aboutOrderNumber_key)

        driverNameStr = intent.getStringExtra(aboutServiceDriverName_key)
        carNo = intent.getStringExtra(aboutServiceDriverCarNo_key)
        driverPhone = intent.getStringExtra(aboutServiceDriverPhone_key)
        driverIdStr = intent.getStringExtra(aboutServiceDriverId_key)

        val spanStr = SpannableString(resources.getString(R.string.a002_a500_a505_sm2))
        // Colors and underlines characters 14 through 17 of the string, since the end index 18 is
        // exclusive. A tap anywhere on the TextView, not just on that range, opens FeesActivity.
        spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.button_color_o)), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(UnderlineSpan(), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val hintTextBottom: TextView = findViewById(R.id.hintTextBottom)
        hintTextBottom.text = spanStr

        findViewById<TextView>(R.id.hintTextBottom).setOnClickListener {
            // 附加费详情
            startActivity<FeesActivity>()
        }
        findViewById<ImageView>(R.id.call).setOnClickListener {
            // ACTION_DIAL opens the dialer with the driver's number filled in; it does not place
            // the call itself.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$driverPhone")))
        }

        findViewById<TextView>(R.id.submit).setOnClickListener { view ->
            // 打赏并支付
            val dsStr = findViewById<EditText>(R.id.ds).text.toString()
            // isBlank is tested first, so toInt never runs on an empty entry. An entry that is
            // only spaces or equals 0 counts as no tip, and PayActivity gets the plain total.
            if (dsStr.trim().isBlank() || (dsStr.trim().toInt() == 0)) {
                // 直接支付
                startActivity<PayActivity>(aboutTotalPrice_key to thisTotalPrice,
                        aboutOrderNumber_key to orderNo,
                        aboutServiceDriverName_key to driverNameStr,
                        aboutServiceDriverPhone_key to driverPhone,
                        aboutServiceDriverCarNo_key to carNo,
                        aboutServiceDriverCarName_key to carName,
                        aboutServiceDistance_key to distance,
                        aboutServiceDriverId_key to driverIdStr)
            } else {
                // 先打赏，再支付
                val ds = dsStr.trim().toLong()

                val userInfo = PreferenceUtil.getUserInfo()
                userInfo?.userId?.let {
                    // The typed tip is multiplied by 100 before it is sent. For example, entering
                    // 5 posts 500, and on success PayActivity gets thisTotalPrice + 500. With no
                    // stored user id nothing is sent, and tapping submit with a tip does nothing.
                    ServiceManager.kcCustomerOrderService.setRewordMoney(SetRewordMoneyReq(orderNo, it, 100 * ds))
                            .compose(ThreadCompose())
                            .doOnSubscribe {
                                // The progress shown here is dismissed in both the success
                                // callback and the error callback.
                                showProgress(view.resources.getString(R.string.zztj))
                            }
                            .subscribe({
                                dismissProgress()
                                // Only a returnValue of 1 moves on to payment. Any other value
                                // shows errMsg and keeps the user on this screen to change the
                                // tip.
                                if (it.returnValue == 1) {
                                    // 设置打赏成功
                                    startActivity<PayActivity>(aboutTotalPrice_key to (thisTotalPrice + ds * 100),
                                            aboutOrderNumber_key to orderNo,
                                            aboutServiceDriverName_key to driverNameStr,
                                            aboutServiceDriverPhone_key to driverPhone,
                                            aboutServiceDriverCarNo_key to carNo,
                                            aboutServiceDriverCarName_key to carName,
                                            aboutServiceDistance_key to distance,
                                            aboutServiceDriverId_key to driverIdStr)
                                } else {
                                    // 设置打赏失败
                                    Toast.makeText(this, it.errMsg, Toast.LENGTH_SHORT).show()
                                }

                            }, {
                                dismissProgress()
                                // On a request error the user sees no message; the stack trace is
                                // only printed.
                                it.printStackTrace()
                            }).addTo(compositeDisposable)
                }


            }
        }

        // Loads the price detail as soon as the screen is created. When no user id is stored, this
        // is skipped, the views stay as laid out and the total stays at 0.
        val userInfo = PreferenceUtil.getUserInfo()
        userInfo?.userId?.let {
            ServiceManager.kcCustomerOrderService.getPriceDetail(it, orderNo)
                    .compose(ThreadCompose())
                    .doOnSubscribe {
                        showProgress(resources.getString(R.string.zzjz))
                    }
                    .subscribe({
                        dismissProgress()
                        // handleResult gets one lambda that receives the entity, and a second
                        // lambda whose second argument is shown as a toast.
                        it.handleResult({ entity ->
                            thisTotalPrice = entity.totalPrice
                            // Keeping these in fields lets the submit handler forward the server's
                            // values instead of reading them back from the views.
                            carName = entity.mainCarName
                            distance = entity.distance
                            findViewById<TextView>(R.id.driverName).text = driverNameStr
                            findViewById<TextView>(R.id.carType).text = entity.mainCarName + " " + carNo
                            findViewById<TextView>(R.id.mile).text = resources.getString(R.string.a002_zlc) + entity.distance + resources.getString(R.string.a002_gl)

                            findViewById<TextView>(R.id.cglcText).text = resources.getString(R.string.a002_a505_clc) + " (" + entity.beyondDistance + resources.getString(R.string.a002_gl) + ")"

                            findViewById<TextView>(R.id.feeText).text = resources.getString(R.string.a505_xf)

                            // Each amount is displayed through fen2yuan, while the raw totalPrice
                            // stays in thisTotalPrice for the payment step.
                            findViewById<TextView>(R.id.price).text = "￥" + entity.totalPrice.fen2yuan()
                            findViewById<TextView>(R.id.qbj).text = "￥" + entity.startPrice.fen2yuan()
                            findViewById<TextView>(R.id.cglc).text = "￥" + entity.beyondPrice.fen2yuan()
                            findViewById<TextView>(R.id.fee).text = "￥" + entity.fee.fen2yuan()
                            // 起步价说明按车型区分
                            when (entity.mainCarId) {
                                1 -> {
                                    findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj) + " (" + resources.getString(R.string.a001_xmbc) + ")"
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj) + " (" + resources.getString(R.string.a001_dmbc) + ")"
                                }
                                3 -> {
                                    findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj) + " (" + resources.getString(R.string.a001_xpb) + ")"
                                }
                                4 -> {
                                    findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj) + " (" + resources.getString(R.string.a001_dpb) + ")"
                                }

                                5 -> {

                                    findViewById<TextView>(R.id.qbjText).text = resources.getString(R.string.a002_a505_qbj) + " (" + resources.getString(R.string.a001_mfr) + ")"
                                }
                            }


                        }, { _, msg ->
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                        })
                    }, {
                        dismissProgress()
                        it.printStackTrace()
                    }).addTo(compositeDisposable)
        }


    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending responses from updating views or starting PayActivity after the
        // activity is gone.
        compositeDisposable.dispose()
    }

}

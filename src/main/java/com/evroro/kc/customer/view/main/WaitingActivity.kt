/*
 * Shows a waiting screen for a just-submitted order and drives what happens while the user waits.
 * On creation it reads the order number from the intent and asks the server to publish the order
 * to drivers. The stay and cancel buttons, the back arrow and the Back key open confirmation
 * dialogs that call keepOrder or cancelOrder, and both finish the screen on success. It also
 * listens on RxBus for a CloseStayCarEvent, then loads the order info and the driver position in
 * sequence and opens ServiceActivity with the combined values. Every subscription goes into one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.evroro.kc.customer.view.main

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.CancelOrderReq
import com.evroro.kc.customer.bean.KeepOrderReq
import com.evroro.kc.customer.bean.PublishMsgToDriverAppReq
import com.evroro.kc.customer.event.CloseStayCarEvent
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.*
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.widget.CircleView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.jetbrains.anko.startActivity

class WaitingActivity : BaseActivity() {

    /**
     * Holds the publish, RxBus, order-info and cancel/keep subscriptions, so one dispose call in
     * onDestroy stops all their callbacks once the activity is gone.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var orderNo: String = ""
    /**
     * Stays -1 when the intent carries no order-type extra.
     */
    private var orderType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waiting)
        findViewById<EmojiconTextView>(R.id.action_title).text = resources.getString(R.string.a507_ddfw)
        orderNo = intent.getStringExtra(aboutOrderNumber_key)
        orderType = intent.getIntExtra(aboutSubmitOrderType_key, -1)

        // Publishes the order to drivers. A returnValue other than 1 shows the server's errMsg as
        // a toast, while a network error is only printed.
        ServiceManager.kcCustomerOrderService.publishMsgToDriverApp(PublishMsgToDriverAppReq(orderNo))
            .compose(ThreadCompose())
            .subscribe({
                if (it.returnValue != 1) {
                    Toast.makeText(this,it.errMsg,Toast.LENGTH_SHORT).show()
                }
            }, {
                it.printStackTrace()
            })
            .addTo(compositeDisposable)

        findViewById<TextView>(R.id.stayButton).setOnClickListener { click(it) }
        findViewById<TextView>(R.id.cancelButton).setOnClickListener { click(it) }
        findViewById<ImageView>(R.id.back).setOnClickListener { click(it) }
        //订阅关闭等车事件，取订单信息和司机位置后进入服务页
        RxBus.toObservable().subscribe {
            when (it) {
                is CloseStayCarEvent -> {
                    // This local shadows the orderNo field, so the service screen opens for the
                    // order named by the event, not by the intent.
                    val orderNo = it.orderNo
                    val userId = PreferenceUtil.getUserInfo()?.userId
                    // With no stored user, the event is dropped without any message.
                    if (userId != null) {
                        // These locals are filled by the first response inside flatMap and read
                        // later by the final subscriber. The flatMap body finishes before the
                        // driver-position request is made, so the values are set when
                        // startActivity reads them.
                        var status = 0
                        var driverName = ""
                        var driverPhone = ""
                        var driverId = ""
                        var carNo = ""
                        var startLat: Double = 0.toDouble()
                        var startLon: Double = 0.toDouble()
                        var endLat: Double = 0.toDouble()
                        var endLon: Double = 0.toDouble()
                        var mainCarName: String? = ""
                        var distance: Double = 0.toDouble()
                        ServiceManager.kcCustomerOrderService.getOrderInfo(userId, orderNo)
                            .flatMap {
                                // If getOrderInfo reports an error, only the toast runs and these
                                // locals keep their defaults (status 0, empty strings, 0.0
                                // coordinates).
                                it.handleResult({
                                    status = it.status
                                    driverName = it.driverName ?: ""
                                    driverPhone = it.driverMobilephone ?: ""
                                    driverId = it.driverId ?: ""
                                    carNo = it.carPlate ?: ""
                                    startLat = it.startLatitude.toDouble()
                                    startLon = it.startLongitude.toDouble()
                                    endLat = it.endLatitude.toDouble()
                                    endLon = it.endLongitude.toDouble()
                                    mainCarName = it.mainCarName
                                    distance = it.distance
                                }, { code, msg ->
                                    // This runs on the request's thread, before ThreadCompose.
                                    runOnUiThread { (Toast.makeText(this, msg, Toast.LENGTH_SHORT)).show() }
                                })

                                // This request is returned whatever the outcome of the order-info
                                // result, so the driver position is fetched even after an
                                // order-info error.
                                ServiceManager.kcCustomerOrderService.getDriverPosition(userId, orderNo)
                            }
                            .compose(ThreadCompose()).subscribe({
                                it.handleResult({
                                    // Order data comes from the captured locals, the driver's
                                    // start coordinates come from the position response, and the
                                    // pay flag is passed as 0.
                                    startActivity<ServiceActivity>(
                                            aboutServiceOrderStatus_key to status,
                                            aboutServiceOrderNo_key to orderNo,
                                            aboutServiceStartLat_key to startLat,
                                            aboutServiceStartLon_key to startLon,
                                            aboutServiceEndLat_key to endLat,
                                            aboutServiceEndLon_key to endLon,
                                            aboutServiceDriverName_key to driverName,
                                            aboutServiceDriverPhone_key to driverPhone,
                                            aboutServiceDriverId_key to driverId,
                                            aboutServiceDriverCarName_key to mainCarName,
                                            aboutServiceDriverCarNo_key to carNo,
                                            aboutServiceDistance_key to distance,
                                            aboutServiceDriverStartLat_key to it.driverLatitude,
                                            aboutServiceDriverStartLon_key to it.driverLongitude,
                                            aboutServiceIsPay_key to 0
                                    )
                                    // Finishing removes the waiting screen, so Back from the
                                    // service screen does not return to it.
                                    finish()
                                }, { _, msg ->
                                    (Toast.makeText(this, msg, Toast.LENGTH_SHORT)).show()
                                })
                            }, {
                                // Errors in either request are only printed, and the user stays on
                                // the waiting screen.
                                it.printStackTrace()
                            }).addTo(compositeDisposable)

                    }
                }
            }
        }.addTo(compositeDisposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the CircleView before the subscriptions are disposed.
        findViewById<CircleView>(R.id.circle).stop()
        compositeDisposable.dispose()
    }

    /**
     * Consuming the Back key (returning true) keeps the activity open and shows the keep-or-cancel
     * dialog in place of closing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (KeyEvent.KEYCODE_BACK == keyCode) {
            showWaringChoose()
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Shared handler for the three click listeners, chosen by view id.
     */
    private fun click(view: View) {
        when (view.id) {
            R.id.back -> showWaringChoose()
            R.id.cancelButton -> {
                // With a blank order number the cancel and stay buttons do nothing.
                if (orderNo.isNotBlank()) {
                    showChooseWaring(
                            R.string.ts,
                            R.string.sfqxhj,
                            R.string.yes,
                            R.string.no,
                            SweetAlertDialog.OnSweetClickListener {
                                it.dismiss()
                                cancelOrder()
                            },
                            SweetAlertDialog.OnSweetClickListener { it.dismiss() }
                    )
                }
            }
            R.id.stayButton -> {
                if (orderNo.isNotBlank()) {
                    showChooseWaring(
                            R.string.ts,
                            R.string.sfblhj,
                            R.string.yes,
                            R.string.no,
                            SweetAlertDialog.OnSweetClickListener {
                                it.dismiss()
                                keepOrder()
                            },
                            SweetAlertDialog.OnSweetClickListener { it.dismiss() }
                    )
                }
            }
        }
    }

    /**
     * In this dialog the positive button keeps the order and the negative button cancels it. So
     * answering "no" to the keep-waiting prompt cancels the order, whereas the stay button's "no"
     * only closes its dialog. It runs even when orderNo is blank.
     */
    private fun showWaringChoose() {
        showChooseWaring(
                R.string.ts,
                R.string.sfblhj,
                R.string.yes,
                R.string.no,
                SweetAlertDialog.OnSweetClickListener {
                    it.dismiss()
                    keepOrder()
                },
                SweetAlertDialog.OnSweetClickListener {
                    it.dismiss()
                    cancelOrder()
                }
        )
    }

    /**
     * Needs a stored userId; without one the call returns silently and no request or progress is
     * shown.
     */
    private fun cancelOrder() {
        PreferenceUtil.getUserInfo()?.userId?.let {
            ServiceManager.kcCustomerOrderService.cancelOrder(CancelOrderReq(it, orderNo))
                .compose(ThreadCompose())
                .doOnSubscribe {
                    showProgress(resources.getString(R.string.zztj))
                }
                .subscribe({ it ->
                    dismissProgress()
                    // A successful cancel finishes the activity, while a server-reported failure
                    // only shows its message.
                    it.handleResult({ this.finish() }, { _, msg -> (Toast.makeText(this, msg, Toast.LENGTH_SHORT)).show() })
                }, {
                    dismissProgress()
                    it.printStackTrace()
                }).addTo(compositeDisposable)
        }
    }

    private fun keepOrder() {
        // Unlike cancelOrder, this request carries no user id and goes out whether or not a user
        // is stored. Success finishes the activity in the same way.
        ServiceManager.kcCustomerOrderService.keepOrder(KeepOrderReq(orderNo, 1))
            .compose(ThreadCompose())
            .doOnSubscribe {
                showProgress(resources.getString(R.string.zztj))
            }
            .subscribe({ it ->
                dismissProgress()
                it.handleResult({ this.finish() }, { _, msg -> (Toast.makeText(this, msg, Toast.LENGTH_SHORT)).show() })
            }, {
                dismissProgress()
                it.printStackTrace()
            }).addTo(compositeDisposable)
    }
}

/*
 * Lets the user pick Alipay or WeChat to pay for a finished trip, asks the server for a pay order
 * and passes it to the chosen payment SDK. Trip details arrive as intent extras in onCreate, stay
 * in fields and are forwarded unchanged by paySuccess. The Alipay outcome returns through the Rx
 * chain started in click, while the WeChat outcome arrives later as a WeChatPayEvent on RxBus, so
 * both paths end in paySuccess. Every subscription is added to compositeDisposable, which
 * onDestroy disposes.
 */
package com.evroro.kc.customer.view.main

import android.os.Bundle
import android.view.View

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.PayOrderByAlipayAndWxReq
import com.evroro.kc.customer.bean.PayReqEntity
import com.evroro.kc.customer.event.CloseActivityEvent
import com.evroro.kc.customer.event.WeChatPayEvent
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutServiceDistance_key
import com.evroro.kc.customer.util.aboutServiceDriverCarName_key
import com.evroro.kc.customer.util.aboutServiceDriverCarNo_key
import com.evroro.kc.customer.util.aboutServiceDriverId_key
import com.evroro.kc.customer.util.aboutServiceDriverName_key
import com.evroro.kc.customer.util.aboutServiceDriverPhone_key
import com.evroro.kc.customer.util.aboutTotalPrice_key
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.WX_APP_ID
import com.evroro.kc.customer.util.fen2yuan
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.menu.OrderRecordActivity

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.android.synthetic.main.activity_choose_pay_type.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 选择支付方式
 */
class PayActivity : BaseActivity() {
    /**
     * Kept in fen for the whole flow; it is converted with fen2yuan only for display and goes to
     * the evaluation page as the same Long.
     */
    private var total = 0L      //总价 单位分
    /**
     * Stays -1 until the user taps one of the two layouts; only click changes it.
     */
    private var typeId = -1     //支付方式的id:3-支付宝 4-微信
    private var orderNo = ""//订单号
    /**
     * This field and the ones down to driverIdStr are only read by paySuccess, which hands them to
     * EvaluateActivity.
     */
    private var driverNameStr = ""
    private var carNo = "" //车牌号
    private var driverPhone = ""//司机电话
    private var carName = ""//车辆信息
    private var distance = 0.0
    private var driverIdStr = ""

    /**
     * Holds the RxBus listener and every order request, so one dispose in onDestroy ends them all.
     */
    private var compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_pay_type)

        //标题栏相关设置
        action_title.text = resources.getString(R.string.a504_zxzf)

        //获取交易金额
        total = intent.getLongExtra(aboutTotalPrice_key, 0)
        //获取相关参数值
        orderNo = intent.getStringExtra(aboutOrderNumber_key)
        driverNameStr = intent.getStringExtra(aboutServiceDriverName_key)
        carNo = intent.getStringExtra(aboutServiceDriverCarNo_key)
        driverPhone = intent.getStringExtra(aboutServiceDriverPhone_key)
        carName = intent.getStringExtra(aboutServiceDriverCarName_key)
        // Falls back to 0.0 when the caller sent no distance.
        distance = intent.getDoubleExtra(aboutServiceDistance_key, 0.0)
        driverIdStr = intent.getStringExtra(aboutServiceDriverId_key)


        //价格
        price.text = "￥${total.fen2yuan()}"

        //以下是点击监听事件
        wxLayout.setOnClickListener { click(it) }
        // All three listeners go through click, which picks the action by view id.
        zfbLayout.setOnClickListener { click(it) }
        submit.setOnClickListener { click(it) }

        //监听微信支付结果
        RxBus.toObservable()
                .compose(ThreadCompose())
                .subscribe {
                    // RxBus carries other event types as well; anything that is not a
                    // WeChatPayEvent is ignored. The listener lasts as long as the activity, which
                    // lets it catch the result after WeChat returns.
                    if (it is WeChatPayEvent) {
                        when (it.code) {
                            0 -> paySuccess()    //支付成功
                            -2 -> toast(resources.getString(R.string.qxzf))//取消支付
                            else -> {//支付失败
                                toast(resources.getString(R.string.zfsb))
                                // Logs the raw code for any outcome other than 0 and -2, so
                                // unknown codes can still be traced.
                                Logger.e("weChatPayResultStatus->${it.code}")
                            }
                        }

                    }
                }.addTo(compositeDisposable)
    }

    /**
     * The two layout taps only record typeId and swap the check icons, so the last tap wins;
     * nothing is sent to the server until submit.
     */
    private fun click(view: View) {
        when (view.id) {
            R.id.wxLayout -> {  //微信
                typeId = 4
                wxCheck.setImageResource(R.drawable.xz_icon)
                zfbCheck.setImageResource(R.drawable.bxz_icon)
            }
            R.id.zfbLayout -> { //支付宝
                typeId = 3
                zfbCheck.setImageResource(R.drawable.xz_icon)
                wxCheck.setImageResource(R.drawable.bxz_icon)
            }
            R.id.submit -> {    //支付
                // All three controls stay disabled while a payment is pending, so a second tap
                // cannot create another pay order. Both onError and onNext enable them again, as
                // does a failed Alipay result or a missing user.
                viewEnabled(false)  //将控件设置为不能够点击
                // Without a stored user no order is requested, and the else at the end of this
                // block enables the controls again.
                val userId = PreferenceUtil.getUserInfo()?.userId
                if (userId != null) {
                    //typeId 3是支付宝, 其余情况走微信
                    if (typeId == 3) {
                        //支付宝支付
                        ServiceManager.kcCustomerOrderService.newPayOrderByAlipayAndWx(PayOrderByAlipayAndWxReq(userId, orderNo, 3))
                                .compose(ThreadCompose())
                                .doOnSubscribe { showProgress(resources.getString(R.string.zztj)) }
                                .filter {
                                    // A failed result shows the server's message instead of paying.
                                    if (it.returnValue != 1) {
                                        // The filter drops this item, so onNext never runs for it;
                                        // the progress dialog and the controls have to be restored
                                        // here or the screen would stay locked.
                                        dismissProgress()
                                        viewEnabled(true)
                                        toast(it.errMsg)
                                    }
                                    it.returnValue == 1
                                }
                                .flatMap {
                                    // PayTask.payV2 waits until the Alipay flow finishes and
                                    // returns its result map; wrapping it in Observable.create
                                    // lets that map travel on through the chain to onNext.
                                    Observable.create<Map<String, String>>({ e ->
                                        dismissProgress()
                                        val alipay = PayTask(this)
                                        val result = alipay.payV2(it.data, true)
                                        //需要向主线程发送数据
                                        e.onNext(result)
                                    }).compose(ThreadCompose())   //在主线程订阅相关
                                }
                                .subscribeBy(onError = {
                                    dismissProgress()
                                    viewEnabled(true)
                                    it.printStackTrace()
                                }, onNext = { data ->   //最终在主线程执行这一部分内容
                                    viewEnabled(true)
                                    //对反馈信息做处理
                                    var resultStatus = ""
                                    var result = ""
                                    var memo = ""
                                    for (key in data.keys) {
                                        // Only these three keys are read and any others are
                                        // ignored. A missing resultStatus stays "", which lands in
                                        // the failure branch; for example {resultStatus=6001} only
                                        // shows the cancel toast.
                                        when (key) {
                                            "resultStatus" -> resultStatus = data[key] ?: ""
                                            "result" -> result = data[key] ?: ""
                                            "memo" -> memo = data[key] ?: ""
                                        }
                                    }
                                    when (resultStatus) {
                                        "9000" -> paySuccess()    //支付成功
                                        "6001" -> toast(resources.getString(R.string.qxzf))    //取消支付
                                        else -> {
                                            // memo is Alipay's own text for the failure; it is ""
                                            // when the map had no memo key.
                                            toast(memo)    //支付失败
                                            Logger.e("resultStatus->$resultStatus,result->$result,memo->$memo")
                                        }
                                    }
                                }).addTo(compositeDisposable)
                    } else {
                        //微信支付
                        ServiceManager.kcCustomerOrderService.newPayOrderByAlipayAndWx(PayOrderByAlipayAndWxReq(userId, orderNo, 4))
                                .compose(ThreadCompose())
                                .doOnSubscribe {
                                    // The progress dialog is dismissed in both onError and onNext,
                                    // so it never outlives the request.
                                    showProgress(resources.getString(R.string.zztj))
                                }.subscribeBy(onError = {
                                    dismissProgress()
                                    viewEnabled(true)
                                    it.printStackTrace()
                                }, onNext = {
                                    dismissProgress()
                                    viewEnabled(true)
                                    it.handleResult({ data ->
                                        val api = WXAPIFactory.createWXAPI(this, WX_APP_ID)
                                        // This handler only starts the WeChat app; the payment
                                        // result comes back later as a WeChatPayEvent and is
                                        // handled by the listener set up in onCreate.
                                        api.registerApp(WX_APP_ID)
                                        // The server's data is a JSON string whose fields are
                                        // copied one by one into the SDK's PayReq.
                                        val entity = Gson().fromJson(data, PayReqEntity::class.java)
                                        val request = PayReq().apply {
                                            appId = entity.appid
                                            partnerId = entity.partnerid
                                            prepayId = entity.prepayid
                                            nonceStr = entity.noncestr
                                            timeStamp = entity.timestamp
                                            // WeChat app payment expects this fixed package value
                                            // and does not take it from the server.
                                            packageValue = "Sign=WXPay"
                                            sign = entity.sign
                                        }
                                        // Returns as soon as WeChat has been asked to open, so the
                                        // controls enabled above are already active while the user
                                        // is paying.
                                        api.sendReq(request)
                                    }, { _, errMsg ->//失败的情况
                                        toast(errMsg)
                                    })
                                }).addTo(compositeDisposable)
                    }
                } else viewEnabled(true)
            }
        }
    }

    //支付成功: 请求信息完成评价
    private fun paySuccess() {
        // Reached from both the Alipay onNext and the WeChat listener, so everything after a
        // successful payment lives in this one place.
        toast(resources.getString(R.string.zfcg))
        //启动评价页面
        startActivity<EvaluateActivity>(aboutOrderNumber_key to orderNo//订单号
                , aboutServiceDriverName_key to driverNameStr   //司机姓名
                , aboutServiceDriverPhone_key to driverPhone    //司机电话
                , aboutServiceDriverCarNo_key to carNo  //车牌号
                , aboutServiceDriverCarName_key to carName  //车辆信息
                , aboutTotalPrice_key to total   //金额 单位分
                , aboutServiceDistance_key to distance  //行程公里
                , aboutServiceDriverId_key to driverIdStr   //司机ID
        )
        //关闭此前的一些页面
        RxBus.send(CloseActivityEvent(ProtectPayActivity::class.java.name))
        // Each close event names an activity class, so the screens that listen on RxBus for their
        // own name can finish themselves.
        RxBus.send(CloseActivityEvent(ServiceActivity::class.java.name))
        RxBus.send(CloseActivityEvent(OrderRecordActivity::class.java.name))
        // Finishing last leaves the evaluation page as the next screen for the user.
        finish()
    }

    //设置控件是否可点击
    fun viewEnabled(isEnable: Boolean) {
        // The layouts are locked as well as submit, so the payment method cannot change while a
        // request is running.
        wxLayout.isEnabled = isEnable
        zfbLayout.isEnabled = isEnable
        submit.isEnabled = isEnable
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends the RxBus listener, so a late WeChat event cannot reach views of a
        // destroyed activity.
        compositeDisposable.dispose()
    }
}

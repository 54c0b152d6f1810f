/*
 * Lets the customer rate a finished trip with stars and send that rating, and optionally save the
 * driver to their own list. The order number, driver details and total price are read once from
 * the starting Intent extras, then captured by the click handlers. Both network calls follow the
 * same path: on subscribe the button is disabled and a progress dialog shown, and on success or
 * error the button is enabled again and the dialog dismissed. Each subscription is added to
 * compositeDisposable so that onDestroy can cancel any request still running.
 */
package com.evroro.kc.customer.view.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.EvaluateOrderReq
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutServiceDriverCarName_key
import com.evroro.kc.customer.util.aboutServiceDriverCarNo_key
import com.evroro.kc.customer.util.aboutServiceDriverId_key
import com.evroro.kc.customer.util.aboutServiceDriverName_key
import com.evroro.kc.customer.util.aboutServiceDriverPhone_key
import com.evroro.kc.customer.util.aboutTotalPrice_key
import com.evroro.kc.customer.util.fen2yuan
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.widget.StarBar

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.jetbrains.anko.startActivity

class EvaluateActivity : BaseActivity() {
  /**
   * Holds the subscriptions of the submit and save requests, so that a late response cannot reach
   * the views of a destroyed activity.
   */
  private var compositeDisposable = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_evaluate)
    val titleView = findViewById<EmojiconTextView>(R.id.action_title)
    titleView.setText(resources.getString(R.string.a506_pj))

    val orderNo = intent.getStringExtra(aboutOrderNumber_key)
    val driverName = intent.getStringExtra(aboutServiceDriverName_key)
    val carNo = intent.getStringExtra(aboutServiceDriverCarNo_key)
    val driverMobile = intent.getStringExtra(aboutServiceDriverPhone_key)
    val driverModel = intent.getStringExtra(aboutServiceDriverCarName_key)
    val driverId = intent.getStringExtra(aboutServiceDriverId_key)
    // A missing price extra defaults to 0, which is then shown through fen2yuan with the currency
    // sign.
    val price = intent.getLongExtra(aboutTotalPrice_key, 0)
    // This local var is captured by the star listener and read by the submit handler, and it stays
    // 0 until the user touches the bar.
    var star = 0

    findViewById<TextView>(R.id.driverName).text = driverName
    findViewById<TextView>(R.id.carType).text = "$driverModel $carNo"
    findViewById<TextView>(R.id.price).text = "￥${price.fen2yuan()}"
    findViewById<StarBar>(R.id.startBar).apply {
      this.setCanTouch(true)
      // Integer marks mean that mark.toInt() in the listener below drops no fraction.
      this.setIntegerMark(true)
      this.setOnStarChangeListener{ mark ->
        star = mark.toInt()
        // the submit area is only shown once at least one star is chosen
        if (mark > 0) {
          this@EvaluateActivity.findViewById<RelativeLayout>(R.id.submitLayout).visibility = View.VISIBLE
        } else {
          this@EvaluateActivity.findViewById<RelativeLayout>(R.id.submitLayout).visibility = View.GONE
        }
      }
    }

    findViewById<TextView>(R.id.submit).setOnClickListener {
      // Without a stored user the tap does nothing: no request is sent and no message is shown.
      val uId = PreferenceUtil.getUserInfo()?.userId ?: return@setOnClickListener
      // Sends the star value current at the time of the tap, for example 4 if the bar last
      // reported 4.0.
      ServiceManager.kcCustomerOrderService.evaluateOrder(EvaluateOrderReq(uId, orderNo, star)).compose(ThreadCompose()).doOnSubscribe {
        findViewById<TextView>(R.id.submit).isEnabled = false
        showProgress(resources.getString(R.string.zztj))
      }.subscribe({
        dismissProgress()
        findViewById<TextView>(R.id.submit).isEnabled = true
        // Only a returnValue of 1 closes the screen. Any other value keeps it open and shows
        // errMsg so the user can try again.
        if (it.returnValue == 1) {
          finish()
        } else {
          Toast.makeText(this@EvaluateActivity, it.errMsg, Toast.LENGTH_SHORT).show()
        }
      }, {
        findViewById<TextView>(R.id.submit).isEnabled = true
        dismissProgress()
        // Network errors are logged and told to the user.
        it.printStackTrace()
        Toast.makeText(this@EvaluateActivity, resources.getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
      }).addTo(compositeDisposable)
    }

    findViewById<TextView>(R.id.detailButton).setOnClickListener {
      // Only the order number and the driver's name, phone and car number are passed on, not the
      // price or car model.
      startActivity<LastPriceDetailActivity>(
          aboutOrderNumber_key to orderNo,
          aboutServiceDriverName_key to driverName,
          aboutServiceDriverPhone_key to driverMobile,
          aboutServiceDriverCarNo_key to carNo
      )
    }

    findViewById<ImageView>(R.id.call).setOnClickListener {
      // ACTION_DIAL opens the dialer with the number filled in instead of placing the call, so no
      // call permission is needed.
      startActivity(Intent("android.intent.action.DIAL", Uri.parse("tel:$driverMobile")))
    }

    findViewById<TextView>(R.id.collect).setOnClickListener {
      showChooseWaring(R.string.ts, R.string.sfsc, R.string.yes, R.string.no,
          SweetAlertDialog.OnSweetClickListener {
            // The confirm dialog is closed before the user check, so with no stored user the
            // dialog simply goes away.
            it.dismiss()
            val uId = PreferenceUtil.getUserInfo()?.userId ?: return@OnSweetClickListener
            // driverId is the value read from the Intent extras in onCreate.
            ServiceManager.kcCustomerUserService.addMyCar(uId, driverId).compose(ThreadCompose()).doOnSubscribe {
              findViewById<TextView>(R.id.collect).isEnabled = false
              showProgress(resources.getString(R.string.zztj))
            }.subscribe({
              findViewById<TextView>(R.id.collect).isEnabled = true
              dismissProgress()
              // The first lambda shows a fixed success message, and the second shows the message
              // it is given, ignoring the first argument.
              it.handleResult({
                Toast.makeText(this@EvaluateActivity, resources.getString(R.string.sccg), Toast.LENGTH_SHORT).show()
              }, { _, msg ->
                Toast.makeText(this@EvaluateActivity, msg, Toast.LENGTH_SHORT).show()
              })
            }, {
              findViewById<TextView>(R.id.collect).isEnabled = true
              dismissProgress()
              it.printStackTrace()
              Toast.makeText(this@EvaluateActivity, resources.getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
            }).addTo(compositeDisposable)
          },
          SweetAlertDialog.OnSweetClickListener {
            it.dismiss()
          }
      )
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Disposing cancels pending submit or save requests, so their callbacks no longer run.
    compositeDisposable.dispose()
  }
}

/*
 * Fetches the signed-in user's order report list when the screen is created and binds it to the
 * list view through OrderReportListAdapter. A progress indicator shows on subscribe and is
 * dismissed on both success and error. A failed result from handleResult and a transport error
 * each end in a toast.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import android.widget.Toast
import com.evroro.kc.customer.R
import com.evroro.kc.customer.adapter.OrderReportListAdapter
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.view.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_order_report_list.*

class OrderReportListActivity : BaseActivity() {

    // Holds the request subscription so onDestroy can dispose it, which stops the callbacks from
    // touching views of a destroyed activity.
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_report_list)

        action_title.text = resources.getString(R.string.a400_jl)

        // With no stored user or user id the block is skipped, so no request is made and the list
        // stays empty.
        PreferenceUtil.getUserInfo()?.userId?.let {

            ServiceManager.kcUserService.getOrderReportList(1, it)
                    .compose(ThreadCompose())
                    .doOnSubscribe { showProgress(resources.getString(R.string.zzjz)) }
                    .subscribe({
                        dismissProgress()

                        it.handleResult({
                            listView.adapter = OrderReportListAdapter(this, it)
                        }, { _, msg ->
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                        })
                    }, {
                        dismissProgress()
                        it.printStackTrace()
                        Toast.makeText(this, resources.getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
                    })
                    .addTo(compositeDisposable)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}

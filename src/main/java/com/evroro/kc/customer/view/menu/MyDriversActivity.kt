/*
 * Shows the signed-in user's drivers in a list, lets the user add one on a second screen and
 * delete one with a long press, and talks to the backend through
 * ServiceManager.kcCustomerUserService. onCreate loads the list with getMyCar for the stored user
 * id. When the add screen returns RESULT_OK, onActivityResult runs the same load again and puts
 * the new data into the existing adapter. Each request shows a progress dialog when it is
 * subscribed and dismisses it on success or error. Every subscription goes into
 * compositeDisposable, which onDestroy disposes so that callbacks are not delivered after the
 * screen is gone.
 */
package com.evroro.kc.customer.view.menu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.pedant.SweetAlert.SweetAlertDialog
import com.evroro.kc.customer.R
import com.evroro.kc.customer.adapter.MyDriversAdapter
import com.evroro.kc.customer.bean.GetMyCarReturnInfo
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.view.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_my_driver.*
import org.jetbrains.anko.startActivityForResult

class MyDriversActivity : BaseActivity() {

    /**
     * Holds every request subscription made by this screen: the first load, each delete and each
     * reload after an add.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_driver)
        action_title.text = getString(R.string.a003_a600_wdsj)
        action_right.text = getString(R.string.tj)
        // The add screen's result comes back to onActivityResult, which reloads the whole list.
        action_right.setOnClickListener({
            startActivityForResult<AddDriverActivity>(0)
        })

        // An empty list until the first load, so the reload after an add always finds an adapter.
        listView.adapter = MyDriversAdapter(this, ArrayList())
        val userInfo = PreferenceUtil.getUserInfo()
        // With no stored user or user id, no request is made and the list stays empty.
        if (userInfo != null && userInfo.userId != null) {
            // getMyCar answers with a Result wrapping the list of GetMyCarReturnInfo rows shown by
            // MyDriversAdapter.
            ServiceManager.kcCustomerUserService
                    .getMyCar(userInfo.userId!!)
                    .compose(ThreadCompose<Result<List<GetMyCarReturnInfo>>>())
                    .doOnSubscribe { showProgress(getString(R.string.zzjz)) }
                    .subscribe({
                        dismissProgress()
                        // handleResult takes a success block and a failure block that receives a
                        // code and a message. On failure only the server's message is shown as a
                        // toast, and the list stays as it was.
                        it.handleResult({
                            // The first successful load replaces the empty adapter.
                            listView.adapter = MyDriversAdapter(this, it)
                        }, { code, msg -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() })
                    }, {
                        dismissProgress()
                        // Network errors are logged and told to the user.
                        it.printStackTrace()
                        Toast.makeText(this, getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
                    }).addTo(compositeDisposable)
        }

        // A long press only asks for confirmation. Returning true consumes the press, so no item
        // click follows it, and choosing no just closes the dialog.
        listView.setOnItemLongClickListener { parent, _, position, _ ->
            showChooseWaring(R.string.ts, R.string.delMyDriver, R.string.yes, R.string.no, sweetClickListener@ SweetAlertDialog.OnSweetClickListener { dialog ->
                dialog.dismiss()
                // The row is read before the request so that the same object can be removed from
                // the adapter's data once the server confirms.
                val driver = parent.getItemAtPosition(position) as GetMyCarReturnInfo
                // The user is read again at confirmation time, and without a user id nothing is
                // deleted.
                val userInfo = PreferenceUtil.getUserInfo()
                if (userInfo != null && userInfo.userId != null) {
                    ServiceManager.kcCustomerUserService
                            .delMyCar(userInfo.userId!!, driver.driverId)
                            .compose(ThreadCompose<Result<Any?>>())
                            .doOnSubscribe { showProgress(getString(R.string.zztj)) }
                            .subscribe({
                                dismissProgress()
                                // Only a successful result removes the row. The -= operator
                                // removes the driver by equality, and notifyDataSetChanged redraws
                                // the list.
                                it.handleResult {
                                    (listView.adapter as MyDriversAdapter).data -= driver
                                    (listView.adapter as MyDriversAdapter).notifyDataSetChanged()
                                }
                            }, {
                                // A network error while deleting is only logged, and the row stays
                                // in the list.
                                dismissProgress()
                                it.printStackTrace()
                            }).addTo(compositeDisposable)
                }
            }, SweetAlertDialog.OnSweetClickListener { dialog -> dialog.dismiss() });
            true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK reloads, so leaving the add screen any other way keeps the current list.
        if (resultCode == Activity.RESULT_OK) {
            val userInfo = PreferenceUtil.getUserInfo()
            if (userInfo != null && userInfo.userId != null) {
                ServiceManager.kcCustomerUserService
                        .getMyCar(userInfo.userId!!)
                        .compose(ThreadCompose<Result<List<GetMyCarReturnInfo>>>())
                        .doOnSubscribe { showProgress(getString(R.string.zzjz)) }
                        .subscribe({
                            dismissProgress()
                            // On success the fresh list becomes the adapter's data and the view is
                            // redrawn; on failure the server message is toasted.
                            it.handleResult({
                                (listView.adapter as MyDriversAdapter).data.toMutableList().clear()
                                (listView.adapter as MyDriversAdapter).data = it
                                (listView.adapter as MyDriversAdapter).notifyDataSetChanged()
                            }, { code, msg -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() })
                        }, {
                            // A network error on reload is only logged, and the old list stays
                            // shown.
                            dismissProgress()
                            it.printStackTrace()
                        }).addTo(compositeDisposable)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}

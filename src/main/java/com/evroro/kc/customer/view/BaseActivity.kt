/*
 * Base activity for screens that share app-wide event handling and dialog helpers. On creation it
 * subscribes to the RxBus event stream. Through that stream any live instance can be finished by
 * an exit event, finished by class name, or made to show a network or GPS toast. The subscription
 * is disposed in onDestroy. It also wires an optional back view to finish and offers progress and
 * warning dialogs, where dismissProgress acts on the dialog kept by the latest showProgress call.
 */
package com.evroro.kc.customer.view

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.evroro.kc.customer.R
import com.evroro.kc.customer.event.CloseActivityEvent
import com.evroro.kc.customer.event.CloseGPSEvent
import com.evroro.kc.customer.event.CloseNetEvent
import com.evroro.kc.customer.event.ExitAppEvent
import com.evroro.kc.customer.util.RxBus

import io.reactivex.disposables.Disposable

open class BaseActivity : AppCompatActivity() {

    /**
     * Holds the runtime class name, so each subclass compares events against its own name rather
     * than BaseActivity's.
     */
    private lateinit var me: String

    /**
     * Assigned only by showProgress; because it is lateinit, reading it in dismissProgress before
     * any showProgress call throws.
     */
    private lateinit var dialog: SweetAlertDialog

    /**
     * Kept so onDestroy can end the bus subscription; otherwise events would keep reaching a
     * destroyed activity.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        me = javaClass.name
        // Every live instance holds its own subscription, so one ExitAppEvent finishes all of
        // them.
        disposable = RxBus.toObservable().subscribe {
            when (it) {
                is ExitAppEvent -> finish()
                is CloseActivityEvent ->
                    if (it.className == me) {
                        finish()
                    }
                is CloseNetEvent ->
                    Toast.makeText(this@BaseActivity, resources.getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
                is CloseGPSEvent -> Toast.makeText(this@BaseActivity, resources.getString(R.string.gps_un_enabled), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Runs after the subclass's onCreate has set its layout, so iv_back can be found; layouts
     * without it get no handler because the ?. call skips a null result.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findViewById<View>(R.id.iv_back)?.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Each call creates a new dialog and overwrites the field, so after two calls only the second
     * one can be dismissed later.
     */
    fun showProgress(msg: String) {
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        pDialog.titleText = msg
        // Neither back nor an outside touch closes it, so dismissProgress is the only way to close
        // it in this class.
        pDialog.setCancelable(false)
        pDialog.setCanceledOnTouchOutside(false)
        pDialog.show()
        dialog = pDialog
    }

    /**
     * Shows a warning with a confirm button and no listener; the dialog is not stored, so nothing
     * here can dismiss it.
     */
    protected fun showWarning(titleTextResource: Int, contentTextResource: Int, confirmTextResource: Int) {
        val warnDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        warnDialog.titleText = resources.getString(titleTextResource)
        warnDialog.contentText = resources.getString(contentTextResource)
        warnDialog.confirmText = resources.getString(confirmTextResource)
        warnDialog.setCanceledOnTouchOutside(true)
        warnDialog.show()
    }

    /**
     * The resource ids are resolved immediately, so each must name an existing string.
     */
    fun showChooseWaring(titleTextResource: Int, contentTextResource: Int, confirmTextResource: Int, cancelTextResource: Int, confirmOnClick: SweetAlertDialog.OnSweetClickListener,
                         cancelOnClick: SweetAlertDialog.OnSweetClickListener) {
        val sweetAlertDialog = SweetAlertDialog(this@BaseActivity, SweetAlertDialog.WARNING_TYPE)
        sweetAlertDialog.titleText = resources.getString(titleTextResource)
        sweetAlertDialog.contentText = resources.getString(contentTextResource)
        sweetAlertDialog.confirmText = resources.getString(confirmTextResource)
        sweetAlertDialog.cancelText = resources.getString(cancelTextResource)
        sweetAlertDialog.setConfirmClickListener(confirmOnClick)
        sweetAlertDialog.setCancelClickListener(cancelOnClick)
        sweetAlertDialog.setCanceledOnTouchOutside(true)
        sweetAlertDialog.show()
    }

    /**
     * Requires showProgress to have run at least once on this instance; the isShowing check keeps
     * repeated calls harmless.
     */
    fun dismissProgress() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}

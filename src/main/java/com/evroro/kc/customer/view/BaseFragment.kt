/*
 * Fragment counterpart of the activity dialog helpers. It shows a non-cancelable progress dialog
 * and a two-button warning, using the host activity as context, and dismissProgress closes the
 * dialog from the most recent showProgress call.
 */
package com.evroro.kc.customer.view

import android.graphics.Color
import android.support.v4.app.Fragment

import cn.pedant.SweetAlert.SweetAlertDialog

open class BaseFragment : Fragment() {

    /**
     * Public and lateinit, and assigned only by showProgress, so dismissProgress throws if it is
     * called first.
     */
    lateinit var dialog: SweetAlertDialog

    /**
     * Builds the dialog on the host activity, so call it while the fragment is attached; each call
     * replaces the stored dialog.
     */
    fun showProgress(msg: String) {
        val pDialog = SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        pDialog.titleText = msg
        pDialog.setCancelable(false)
        pDialog.setCanceledOnTouchOutside(false)
        pDialog.show()
        dialog = pDialog
    }

    fun showChooseWaring(titleTextResource: Int, contentTextResource: Int, confirmTextResource: Int, cancelTextResource: Int, confirmOnClick: SweetAlertDialog.OnSweetClickListener, cancelOnClick: SweetAlertDialog.OnSweetClickListener) {
        val sweetAlertDialog = SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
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
     * The isShowing check lets this run more than once after a single showProgress.
     */
    fun dismissProgress() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}

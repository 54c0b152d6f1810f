// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview): not served in the
// registry. Shows a dialog with a DatePicker and a 24-hour TimePicker (per setType's columns); the
// picked time reaches the select listener. The platform pickers carry their own column names, so
// setLabel's are not shown.
package com.bigkoo.pickerview

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TimePicker
import java.util.Calendar
import java.util.Date

class TimePickerView private constructor(private val builder: Builder) {
    fun interface OnTimeSelectListener {
        fun onTimeSelect(date: Date, v: View?)
    }

    private var date: Calendar = Calendar.getInstance()
    private var dialog: AlertDialog? = null

    fun setDate(date: Calendar) {
        this.date = date
    }

    fun show() {
        val context = builder.context
        val type = builder.type
        val datePicker = DatePicker(context).apply {
            updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            visibility = if (type[0] || type[1] || type[2]) View.VISIBLE else View.GONE
        }
        val timePicker = TimePicker(context).apply {
            setIs24HourView(true)
            hour = date.get(Calendar.HOUR_OF_DAY)
            minute = date.get(Calendar.MINUTE)
            // The library's setType array also has a sixth flag for seconds, and this stub never
            // reads type[5]: there is no seconds column, and the clear() below leaves every picked
            // time at zero seconds.
            visibility = if (type[3] || type[4]) View.VISIBLE else View.GONE
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(datePicker)
            addView(timePicker)
        }
        dialog = AlertDialog.Builder(context)
                .setView(ScrollView(context).apply { addView(content) })
                .setPositiveButton("确定") { _, _ ->
                    val picked = Calendar.getInstance().apply {
                        clear()
                        set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.hour, timePicker.minute)
                    }
                    date = picked
                    builder.listener.onTimeSelect(picked.time, null)
                }
                .setNegativeButton("取消", null)
                .show().apply {
                    builder.submitColor?.let { getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it) }
                    builder.cancelColor?.let { getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it) }
                }
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun dismissImmediately() {
        // In the library, dismiss plays the closing animation and dismissImmediately skips it; in
        // this stub both close the dialog in the same way.
        dialog?.dismiss()
    }

    class Builder(internal val context: Context, internal val listener: OnTimeSelectListener) {
        internal var type = booleanArrayOf(true, true, true, true, true, true)
        internal var submitColor: Int? = null
        internal var cancelColor: Int? = null

        fun setType(type: BooleanArray) = apply { this.type = type }

        @Suppress("UNUSED_PARAMETER")
        fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) = this

        fun setSubmitColor(color: Int) = apply { submitColor = color }

        fun setCancelColor(color: Int) = apply { cancelColor = color }

        fun build() = TimePickerView(this)
    }
}

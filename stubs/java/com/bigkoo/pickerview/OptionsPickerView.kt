// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview): not served in the
// registry. Shows the options in a dialog with a NumberPicker; the pick reaches the select listener.
package com.bigkoo.pickerview

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView

class OptionsPickerView<T> private constructor(private val builder: Builder) {
    interface OnOptionsSelectListener {
        fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
    }

    private var items: List<*> = emptyList<Any>()
    private var selected = 0

    fun setPicker(optionsItems: List<*>) {
        items = optionsItems
        selected = 0
    }

    fun show() {
        val context = builder.context
        val picker = NumberPicker(context).apply {
            displayedValues = null
            minValue = 0
            maxValue = items.size - 1
            displayedValues = items.map { it.toString() }.toTypedArray()
            value = selected
            wrapSelectorWheel = false
        }
        val dialog = AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(builder.submitText) { _, _ ->
                    selected = picker.value
                    // Only one column is shown, so the second and third indices are always 0,
                    // whereas Android-PickerView's picker can show linked second and third
                    // columns.
                    builder.listener.onOptionsSelect(selected, 0, 0, null)
                }
                .setNegativeButton(builder.cancelText, null)
        builder.titleText?.let { title ->
            val pad = (16 * context.resources.displayMetrics.density).toInt()
            dialog.setCustomTitle(TextView(context).apply {
                text = title
                setPadding(pad, pad, pad, 0)
                builder.titleColor?.let { setTextColor(it) }
            })
        }
        dialog.show().run {
            builder.submitColor?.let { getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it) }
            builder.cancelColor?.let { getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it) }
        }
    }

    class Builder(internal val context: Context, internal val listener: OnOptionsSelectListener) {
        internal var submitText = "确定"
        internal var cancelText = "取消"
        internal var titleText: String? = null
        internal var submitColor: Int? = null
        internal var cancelColor: Int? = null
        internal var titleColor: Int? = null

        fun setSubmitText(text: String) = apply { submitText = text }

        fun setCancelText(text: String) = apply { cancelText = text }

        fun setTitleText(text: String) = apply { titleText = text }

        fun setSubmitColor(color: Int) = apply { submitColor = color }

        fun setCancelColor(color: Int) = apply { cancelColor = color }

        fun setTitleColor(color: Int) = apply { titleColor = color }

        fun <T> build() = OptionsPickerView<T>(this)

        // For a caller that names no item type (it assigns to OptionsPickerView<*>).
        @JvmName("buildUntyped")
        fun build() = OptionsPickerView<Any?>(this)
    }
}

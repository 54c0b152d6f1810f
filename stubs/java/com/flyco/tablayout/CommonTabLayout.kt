// Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout): not served in the registry.
// A row of equal tabs showing their titles; a tap selects a tab and tells the listener.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

class CommonTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: OnTabSelectListener? = null
    private var current = 0
    private val indicator = Paint().apply { color = SELECTED_COLOR }

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
    }

    // Setting the tab from code updates the strip only; the listener hears taps.
    var currentTab: Int
        get() = current
        set(value) {
            current = value
            for (i in 0 until childCount) {
                (getChildAt(i) as TextView).run {
                    setTextColor(if (i == value) SELECTED_COLOR else UNSELECTED_COLOR)
                    typeface = if (i == value) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                }
            }
            invalidate()
        }

    fun setTabData(tabEntitys: ArrayList<CustomTabEntity>) {
        removeAllViews()
        tabEntitys.forEachIndexed { i, entity ->
            addView(TextView(context).apply {
                text = entity.getTabTitle()
                gravity = Gravity.CENTER
                setOnClickListener {
                    if (i != current) {
                        currentTab = i
                        listener?.onTabSelect(i)
                    } else {
                        listener?.onTabReselect(i)
                    }
                }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        currentTab = current
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tab = getChildAt(current) ?: return
        val h = 2 * resources.displayMetrics.density
        canvas.drawRect(tab.left.toFloat(), height - h, tab.right.toFloat(), height.toFloat(), indicator)
    }

    companion object {
        /**
         * These colours are fixed here. The library reads the text and indicator colours from the
         * view's tl_ XML attributes, which this stub never reads.
         */
        internal const val SELECTED_COLOR = 0xFF333333.toInt()
        internal const val UNSELECTED_COLOR = 0xFF999999.toInt()
    }
}

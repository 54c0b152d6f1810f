// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout): not served in the registry.
// A scrollable row of title tabs that follows its ViewPager both ways and tells the listener of taps.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Typeface
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.tablayout.listener.OnTabSelectListener

class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val strip = LinearLayout(context)
    private var pager: ViewPager? = null
    private var listener: OnTabSelectListener? = null
    private var current = 0

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            showSelected(position)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        addView(strip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    // With a pager, setting the tab moves the pager, which moves the strip.
    var currentTab: Int
        get() = current
        @JvmName("changeCurrentTab") set(value) {
            val vp = pager
            if (vp != null) vp.currentItem = value
            showSelected(value)
        }

    fun setCurrentTab(currentTab: Int) {
        this.currentTab = currentTab
    }

    /**
     * The library throws IllegalStateException here when the pager or its adapter is null, when
     * titles is empty, or when titles' length differs from the adapter's page count. This stub
     * checks none of these and builds one tab per title.
     */
    fun setViewPager(vp: ViewPager, titles: Array<String>) {
        pager = vp
        vp.removeOnPageChangeListener(pageListener)
        vp.addOnPageChangeListener(pageListener)
        strip.removeAllViews()
        val pad = (16 * resources.displayMetrics.density).toInt()
        titles.forEachIndexed { i, title ->
            strip.addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setPadding(pad, 0, pad, 0)
                setOnClickListener {
                    if (vp.currentItem != i) {
                        vp.currentItem = i
                        listener?.onTabSelect(i)
                    } else {
                        listener?.onTabReselect(i)
                    }
                }
            }, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        showSelected(vp.currentItem)
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    private fun showSelected(position: Int) {
        current = position
        for (i in 0 until strip.childCount) {
            (strip.getChildAt(i) as TextView).run {
                setTextColor(if (i == position) CommonTabLayout.SELECTED_COLOR else CommonTabLayout.UNSELECTED_COLOR)
                typeface = if (i == position) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }
        strip.getChildAt(position)?.let { tab -> post { smoothScrollTo(tab.left - (width - tab.width) / 2, 0) } }
    }
}

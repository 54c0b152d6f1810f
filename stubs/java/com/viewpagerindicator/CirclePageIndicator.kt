// Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator): the library is
// served only as an apklib, which Maven can't build. One dot a page, the current one filled.
package com.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var pager: ViewPager? = null
    private val radius = 4 * resources.displayMetrics.density
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = radius / 3
        color = 0xFF999999.toInt()
    }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF555555.toInt() }

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        // Only a page change redraws, so the filled dot jumps from one page to the next. In the
        // library, the dot slides with the swipe unless snap is set, and the radius and colours
        // come from XML attributes rather than the fixed values above.
        override fun onPageSelected(position: Int) {
            invalidate()
        }
    }

    fun setViewPager(view: ViewPager) {
        pager?.removeOnPageChangeListener(pageListener)
        pager = view
        view.addOnPageChangeListener(pageListener)
        requestLayout()
        invalidate()
    }

    private fun count() = pager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = paddingLeft + paddingRight + (count() * 4 * radius).toInt()
        val h = paddingTop + paddingBottom + (3 * radius).toInt()
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val n = count()
        val current = pager?.currentItem ?: 0
        val step = 4 * radius
        val startX = (width - n * step) / 2 + step / 2
        val y = height / 2f
        for (i in 0 until n) {
            val x = startX + i * step
            canvas.drawCircle(x, y, radius, if (i == current) fill else stroke)
        }
    }
}

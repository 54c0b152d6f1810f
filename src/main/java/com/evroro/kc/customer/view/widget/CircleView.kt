package com.evroro.kc.customer.view.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * The waiting animation: rings of colour spread from the centre and fade, over and over, while the
 * view is on screen, until stop() is called.
 */
class CircleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val circleCount = 3
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF8800") }

    /**
     * 0 to 1 through one pulse; each circle is this shifted by its share of the pulse.
     */
    private var progress = 0f
    private var stopped = false

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2400
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!stopped) {
            animator.start()
        }
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Ends the animation for good.
     */
    fun stop() {
        stopped = true
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val maxRadius = Math.min(width, height) / 2f
        for (i in 0 until circleCount) {
            val p = (progress + i.toFloat() / circleCount) % 1f
            // Grows from the centre and fades out as it reaches the edge.
            paint.alpha = (255 * (1 - p)).toInt()
            canvas.drawCircle(cx, cy, maxRadius * p, paint)
        }
    }
}

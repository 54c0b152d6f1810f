/*
 * Draws five stars in a row, each filled in proportion to how much of starMark covers it, and when
 * touch is enabled turns the finger's x position into a new mark. onMeasure sizes the view from
 * the fixed star size and spacing plus padding. onDraw rebuilds one shared star path per star,
 * draws it in emptyPaint, then clips to the filled width and draws it again in fullPaint.
 * onTouchEvent writes starMark, redraws and notifies the listener only when the mark changes, and
 * it handles no touches until setCanTouch(true) is called.
 */
package com.evroro.kc.customer.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A row of five stars; the first starMark of them are drawn filled. When touch is allowed, a tap or
 * drag sets the mark at the finger and tells the OnStarChangeListener.
 */
class StarBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun interface OnStarChangeListener {
        fun onStarChange(mark: Float)
    }

    private val starCount = 5
    /**
     * Sizes are in pixels: 32 dp and 8 dp scaled by density, so at density 2 a star is 64 px wide
     * with 16 px gaps.
     */
    private val starSize = 32 * resources.displayMetrics.density
    private val starSpacing = 8 * resources.displayMetrics.density

    /**
     * Only onTouchEvent changes it, and it keeps the value between 0 and starCount; 2.5 fills two
     * stars and half of the third.
     */
    private var starMark = 0f
    /**
     * False by default, so the bar is display-only until setCanTouch(true).
     */
    private var canTouch = false
    private var integerMark = false
    private var onStarChangeListener: OnStarChangeListener? = null

    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DDDDDD") }
    private val fullPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB400") }
    /**
     * One path is reused for every star; buildStar resets and refills it, so it must be rebuilt
     * before each draw.
     */
    private val starPath = Path()

    fun setCanTouch(canTouch: Boolean) {
        this.canTouch = canTouch
    }

    /**
     * With true, a touch rounds the mark up to a whole star.
     */
    fun setIntegerMark(integerMark: Boolean) {
        this.integerMark = integerMark
    }

    fun setOnStarChangeListener(listener: OnStarChangeListener) {
        onStarChangeListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The natural width is five stars and four gaps; at density 2 that is 5 × 64 + 4 × 16 =
        // 384 px plus padding. resolveSize lets an exact or smaller parent spec win.
        val width = paddingLeft + paddingRight + (starSize * starCount + starSpacing * (starCount - 1)).toInt()
        val height = paddingTop + paddingBottom + starSize.toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = paddingTop.toFloat()
        for (i in 0 until starCount) {
            val left = paddingLeft + i * (starSize + starSpacing)
            buildStar(left, top)
            canvas.drawPath(starPath, emptyPaint)
            // The filled part of this star: whole for i < starMark, a slice for the fraction.
            val fill = (starMark - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                // Clips from the star's left edge to fill × starSize; starMark 2.5 at i = 2 gives
                // fill 0.5, so only the left half of the third star is painted. save/restore keeps
                // the clip from reaching later stars.
                canvas.clipRect(left, top, left + starSize * fill, top + starSize)
                canvas.drawPath(starPath, fullPaint)
                canvas.restore()
            }
        }
    }

    // A five-pointed star in the square of starSize at (left, top), first point up.
    private fun buildStar(left: Float, top: Float) {
        val cx = left + starSize / 2
        val cy = top + starSize / 2
        val outer = starSize / 2
        // The inner radius sets how deep the points cut. Vertices alternate outer and inner every
        // 36°, starting at −90°, which points straight up because y grows downward.
        val inner = outer * 0.382f
        starPath.reset()
        for (p in 0 until 10) {
            val radius = if (p % 2 == 0) outer else inner
            val angle = Math.toRadians(-90.0 + p * 36.0)
            val x = cx + radius * Math.cos(angle).toFloat()
            val y = cy + radius * Math.sin(angle).toFloat()
            if (p == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With touch off, the event goes to View's default handling.
        if (!canTouch) {
            return super.onTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val x = event.x - paddingLeft
                val step = starSize + starSpacing
                // Each star plus the gap after it is one step, and floor picks the step the finger
                // is in. At density 2 (step 80), x = 100 gives index 1, then (100 − 80) / 64 ≈
                // 0.31, so the mark is ≈ 1.31. In a gap the fraction clamps to 1, so x = 75 gives
                // 1.0.
                val index = Math.floor((x / step).toDouble()).toInt()
                var mark = index + ((x - index * step) / starSize).coerceIn(0f, 1f)
                if (integerMark) {
                    // Rounds up, so 1.31 becomes 2 and a touch anywhere inside a star selects that
                    // whole star; an exact 1.0 stays 1.
                    mark = Math.ceil(mark.toDouble()).toFloat()
                }
                // Clamps touches left of the first star and past the last one: index −1 gives a
                // mark of 0 or less, and x beyond the row gives more than 5.
                mark = mark.coerceIn(0f, starCount.toFloat())
                // Skipping equal marks avoids redraws and repeated listener calls while a drag
                // stays on the same value.
                if (mark != starMark) {
                    starMark = mark
                    invalidate()
                    onStarChangeListener?.onStarChange(starMark)
                }
                if (event.action == MotionEvent.ACTION_UP) {
                    // Reports a click only on release, after the mark has already been updated.
                    performClick()
                }
            }
        }
        // Returns true for every event while touchable, including ones it ignores such as
        // ACTION_CANCEL, so the view keeps receiving the rest of the gesture.
        return true
    }
}

package com.evroro.kc.customer.view.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A ListView that asks its LoadDataListener for more rows when the user scrolls to its end, showing
 * a loading footer until loadComplete is called.
 *
 * The footer is added here, before any adapter is set, so ListView always wraps the adapter in a
 * HeaderViewListAdapter; the screens that use this list cast its adapter to that.
 */
class LoadMoreListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs), AbsListView.OnScrollListener {

    /**
     * A fun interface, so callers may pass either a lambda or an object.
     */
    fun interface LoadDataListener {
        fun loadData()
    }

    private var loadDataListener: LoadDataListener? = null

    /**
     * True from the call to the listener until loadComplete, so one load runs at a time.
     */
    private var isLoading = false

    // The footer row stays in the list; only its content is shown while loading.
    private val footContent: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
        val padding = (10 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(ProgressBar(context).apply {
            val size = (20 * resources.displayMetrics.density).toInt()
            layoutParams = LinearLayout.LayoutParams(size, size)
        })
        addView(TextView(context).apply {
            text = "正在加载..."
            setTextColor(Color.parseColor("#999999"))
            setPadding(padding, 0, 0, 0)
        })
        visibility = View.GONE
    }

    init {
        val footView = LinearLayout(context)
        footView.addView(footContent, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addFooterView(footView, null, false)
        setOnScrollListener(this)
    }

    fun setLoadMoreListener(listener: LoadDataListener) {
        loadDataListener = listener
    }

    /**
     * Hides the footer and lets the next scroll to the end load again.
     */
    fun loadComplete() {
        isLoading = false
        footContent.visibility = View.GONE
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Only once the scroll has stopped on the last row (the footer), and only when there are
        // rows to go past.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !isLoading
                && count > headerViewsCount + footerViewsCount
                && lastVisiblePosition == count - 1) {
            loadDataListener?.let {
                isLoading = true
                footContent.visibility = View.VISIBLE
                it.loadData()
            }
        }
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }
}

// Stand-in for PullRefreshLayout (com.baoyz.widget): not served in the registry. support-core-ui's
// SwipeRefreshLayout does the work: a pull calls onRefresh; setRefreshing/isRefreshing come from it.
package com.baoyz.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

class PullRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    fun interface OnRefreshListener : SwipeRefreshLayout.OnRefreshListener

    fun setOnRefreshListener(listener: OnRefreshListener) {
        super.setOnRefreshListener(listener)
    }
}

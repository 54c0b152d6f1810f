// Stand-in for AMap's SDK (com.amap.api.services.poisearch.PoiSearch, PoiResult): AMap's POI search
// calls its web service, which can't be reached here, so this finds the keyword in the names and
// addresses of the stand-in's place list, one page of the query's size, on the main thread.
package com.amap.api.services.poisearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.Places
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem

class PoiSearch(context: Context, private val query: Query) {
    /** The place list holds no categories and lies in one city, so [category] and [city] narrow nothing. */
    class Query(val queryString: String?, val category: String, val city: String) {
        var pageSize = 20
        /** Pages count from 1; 0 is taken as the first page too. */
        var pageNum = 1
    }

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, rCode: Int)
        fun onPoiItemSearched(item: PoiItem?, rCode: Int)
    }

    private var listener: OnPoiSearchListener? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener?) {
        this.listener = listener
    }

    fun searchPOIAsyn() {
        val keyword = query.queryString.orEmpty().trim()
        val found = if (keyword.isEmpty()) emptyList()
        else Places.all.filter { it.name.contains(keyword) || it.address.contains(keyword) }
        val size = Math.max(query.pageSize, 1)
        val pois = found.drop(size * Math.max(query.pageNum - 1, 0)).take(size).mapTo(ArrayList()) { it.toPoiItem() }
        Handler(Looper.getMainLooper()).post {
            listener?.onPoiSearched(PoiResult(pois), AMapException.CODE_AMAP_SUCCESS)
        }
    }
}

class PoiResult(val pois: ArrayList<PoiItem>)

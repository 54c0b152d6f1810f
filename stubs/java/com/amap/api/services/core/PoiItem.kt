// Stand-in for AMap's SDK (com.amap.api.services.core.PoiItem): AMap's searches call its web
// service, which can't be reached here; the stand-in searches give the places of their list as these.
package com.amap.api.services.core

/** AMap's Java class takes and gives platform types; here a null title or snippet reads as "". */
class PoiItem(val poiId: String, val latLonPoint: LatLonPoint, title: String?, snippet: String?) {
    val title = title.orEmpty()
    val snippet = snippet.orEmpty()
}

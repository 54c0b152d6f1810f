// Stand-in helper for AMap's SDK: AMap's place data and searches live on its web service, which
// can't be reached here, so the stand-ins read a small list of real places in 宁波市 from
// amap_places.tsv on the class path and measure distances themselves.
package com.amap.api

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem

internal class Place(val id: String, val name: String, val address: String, val latitude: Double, val longitude: Double) {
    fun toPoiItem() = PoiItem(id, LatLonPoint(latitude, longitude), name, address)
}

internal object Places {
    val all: List<Place> by lazy {
        Places::class.java.getResourceAsStream("/amap_places.tsv")!!.bufferedReader(Charsets.UTF_8).useLines { lines ->
            lines.filter { it.isNotBlank() && !it.startsWith("#") }
                    .mapIndexed { i, line ->
                        val f = line.split('\t')
                        Place(i.toString(), f[0], f[1], f[2].toDouble(), f[3].toDouble())
                    }
                    .toList()
        }
    }

    /** Great-circle distance in metres (haversine). */
    fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
        return 2 * 6371000.0 * Math.asin(Math.sqrt(a))
    }

    fun nearest(lat: Double, lng: Double): Place? = all.minByOrNull { distance(lat, lng, it.latitude, it.longitude) }
}

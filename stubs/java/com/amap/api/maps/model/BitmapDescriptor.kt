// Stand-in for AMap's SDK (com.amap.api.maps.model.BitmapDescriptor, BitmapDescriptorFactory):
// AMap's map is a native renderer that doesn't load on the JVM, so an icon is kept as the
// drawable resource it names.
package com.amap.api.maps.model

class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

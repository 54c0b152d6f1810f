// Stand-in for AMap's SDK (com.amap.api.maps.MapView): AMap's map is a native renderer that doesn't
// load on the JVM, so this is a plain view whose AMap keeps the camera, markers and lines.
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = AMap(this)

    init {
        setBackgroundColor(0xFFE8E4DC.toInt())
    }

    // There is no renderer to create, pause, resume or save.
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onSaveInstanceState(outState: Bundle?) {}

    fun onDestroy() {
        map.destroy()
    }
}

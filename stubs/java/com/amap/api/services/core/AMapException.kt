// Stand-in for AMap's SDK (com.amap.api.services.core.AMapException): AMap's searches call its web
// service, which can't be reached here; the stand-in searches answer with this success code.
package com.amap.api.services.core

class AMapException : Exception() {
    companion object {
        const val CODE_AMAP_SUCCESS = 1000
    }
}

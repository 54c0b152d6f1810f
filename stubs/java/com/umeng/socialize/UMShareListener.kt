// Stand-in for Umeng share's UMShareListener (com.umeng.socialize): share-core is not served in the
// registry. The platform is null when Android's share sheet doesn't say which app took the share.
package com.umeng.socialize

import com.umeng.socialize.bean.SHARE_MEDIA

interface UMShareListener {
    fun onStart(p0: SHARE_MEDIA?)

    fun onResult(p0: SHARE_MEDIA?)

    fun onError(p0: SHARE_MEDIA?, p1: Throwable?)

    fun onCancel(p0: SHARE_MEDIA?)
}

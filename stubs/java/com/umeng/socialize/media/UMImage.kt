// Stand-in for Umeng share's UMImage (com.umeng.socialize.media): share-core is not served in the
// registry. An image resource for a share's thumbnail.
package com.umeng.socialize.media

import android.content.Context

class UMImage(private val context: Context, private val resId: Int)

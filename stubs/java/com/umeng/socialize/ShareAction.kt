// Stand-in for Umeng share's ShareAction (com.umeng.socialize): share-core is not served in the
// registry. open() hands the link to Android's share sheet, which lists every app that takes text
// (so the display list and the thumbnail aren't used), and reports through the listener.
package com.umeng.socialize

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

class ShareAction(private val activity: Activity) {
    private var web: UMWeb? = null
    private var listener: UMShareListener? = null

    fun withMedia(web: UMWeb) = apply { this.web = web }

    @Suppress("UNUSED_PARAMETER")
    fun setDisplayList(vararg list: SHARE_MEDIA) = this

    fun setCallback(listener: UMShareListener) = apply { this.listener = listener }

    fun open() {
        val web = web ?: return
        val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, web.title)
                .putExtra(Intent.EXTRA_TEXT, "${web.title}\n${web.description}\n${web.url}")
        listener?.onStart(null)
        try {
            activity.startActivity(Intent.createChooser(send, web.title))
            listener?.onResult(null)
        } catch (e: ActivityNotFoundException) {
            listener?.onError(null, e)
        }
    }
}

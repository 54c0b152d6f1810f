// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean): share-core is not served in the
// registry. Only the platforms the app names.
package com.umeng.socialize.bean

enum class SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}

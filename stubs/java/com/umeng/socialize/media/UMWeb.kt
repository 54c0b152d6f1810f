// Stand-in for Umeng share's UMWeb (com.umeng.socialize.media): share-core is not served in the
// registry. A link to share with its title, text and thumbnail.
package com.umeng.socialize.media

class UMWeb(val url: String, val title: String, val description: String, val thumb: UMImage)

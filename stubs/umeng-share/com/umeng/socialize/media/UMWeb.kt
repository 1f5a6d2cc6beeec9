// Stand-in for Umeng share (com.umeng.socialize.media): the web page and thumbnail to share, only held.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, val url: String)

class UMWeb(val url: String, val title: String, val description: String, val thumb: UMImage)

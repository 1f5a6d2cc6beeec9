// Stand-in for Umeng share (com.umeng.socialize.ShareAction): sharing services cannot be had here, so it shares nothing and says so.
package com.umeng.socialize

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

class ShareAction(private val activity: Activity) {
    private var media: UMWeb? = null

    fun withMedia(web: UMWeb): ShareAction = apply { media = web }

    fun setDisplayList(vararg list: SHARE_MEDIA): ShareAction = this

    /** Tells the user (on the main thread: callers may be on a web page's script thread) that nothing was shared. */
    fun open() {
        Log.i("ShareAction", "not shared: ${media?.url}")
        Handler(Looper.getMainLooper()).post { Toast.makeText(activity, "分享不可用：未分享", Toast.LENGTH_SHORT).show() }
    }
}

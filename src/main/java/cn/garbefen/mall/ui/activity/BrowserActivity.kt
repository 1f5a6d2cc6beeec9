/*
 * Shows a web page in a full-screen activity with a back arrow, a centered title line and a
 * divider above a JavaScript-enabled WebView. The URL arrives as the "url" intent extra from
 * start(). The "ym" JavaScript interface is re-checked against the target host on the initial load
 * and on each navigation that reaches the String overload of shouldOverrideUrlLoading.
 * WebJavascriptEvent items posted on RxBus are run as scripts in the current page. A page's
 * file-chooser request is parked in uploadMessage until onActivityResult hands the picked result
 * back.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.WebJavascriptEvent
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.YM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.gray
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class BrowserActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any other use, so the back handler, the RxBus subscriber and
     * bridgeFor all depend on onCreate having run.
     */
    private lateinit var web: WebView

    /**
     * Updated by MCClient.onReceivedTitle whenever the loaded page reports its title.
     */
    private lateinit var tvTitle: TextView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verticalLayout {
            backgroundColor = Color.WHITE
            gravity = Gravity.CENTER_VERTICAL
            linearLayout {
                imageView {
                    setPadding(12.dp, 12.dp, 12.dp, 12.dp)
                    onClick { finish() }
                    setImageResource(R.drawable.ic_arrow_back_black_24dp)
                }.lparams(48.dp, 48.dp)
                tvTitle = textView {
                    gravity = Gravity.CENTER
                    textColor = c33
                    textSize = 18f
                    singleLineTruncateAtEnd()
                }.lparams(0, wrapContent, 1f) {
                    gravity = Gravity.CENTER_VERTICAL
                }
                // invisible placeholder that keeps the title centered
                imageView {
                    setPadding(12.dp, 12.dp, 12.dp, 12.dp)
                    visibility = View.INVISIBLE
                    setImageResource(R.drawable.ic_arrow_back_black_24dp)
                }.lparams(48.dp, 48.dp)

            }.lparams(matchParent, wrapContent)
            view {
                backgroundColor = 242.gray.opaque
            }.lparams(matchParent, 1.dp)

            web = webView {
                // JavaScript and DOM storage are turned on before the first loadUrl, so the first
                // page already runs with them.
                settings.run {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                }
                webViewClient = WVClient()
                webChromeClient = MCClient()
                overScrollMode = View.OVER_SCROLL_NEVER
                addJavascriptInterface(YM(this@BrowserActivity),"ym")
            }.lparams(matchParent, matchParent)
        }

        // A missing extra gives null, which bridgeFor treats as an empty host and so removes "ym".
        var url = intent.getStringExtra("url")
        L.e(url)
        bridgeFor(url)
        web.loadUrl(url)
        // observeOn moves delivery to the main thread, where the WebView is used, and
        // bindToLifecycle ends the subscription with the activity. Each event's js text is run in
        // the current page through a "javascript:" URL, and errors are only logged.
        RxBus.subject.ofType(WebJavascriptEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ web.loadUrl("javascript:${it.js}") },{ L.e(it) })
    }

    /** The "ym" bridge is offered only to pages of the shop's own hosts (shop.example, mall.example and their subdomains). */
    private fun bridgeFor(url: String?) {
        // A null URL or one without a host becomes an empty string, which matches neither entry.
        val host = Uri.parse(url ?: "").host ?: ""
        // Either an exact match or a dot-prefixed suffix is accepted. For example "m.shop.example"
        // ends with ".shop.example" and keeps the bridge, while "badshop.example" matches neither
        // test and loses it.
        if (listOf("shop.example", "mall.example").any { host == it || host.endsWith(".$it") }) web.addJavascriptInterface(YM(this), "ym")
        else web.removeJavascriptInterface("ym")
    }

    /**
     * Results for other request codes are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_SELECT_FILE) {
            return
        }
        // The callback is cleared after one delivery, so a page's chooser gets exactly one answer.
        // parseResult turns a cancelled or empty result into the value the WebView expects.
        if (uploadMessage == null) return
        this.uploadMessage?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        this.uploadMessage = null
    }

    /**
     * Steps back through the WebView's history first, and closes the activity only when there is
     * no page to return to.
     */
    override fun onBackPressed() {
        if (web.canGoBack()) {
            web.goBack()
        } else {
            super.onBackPressed()
        }
    }


    companion object {
        const val REQUEST_SELECT_FILE = 100

        fun start(url: String) {
            val intent = globalContext.intentFor<BrowserActivity>(
                    "url" to url
            )
            // The flag lets the launch work from a context that may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }

    inner class WVClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url
            // The scheme is compared ignoring case, so "TEL:" links also open the dialer.
            // Returning true keeps the WebView from trying to load them.
            if (url != null && url.scheme?.equals("tel", true) == true) {
                startActivity(Intent(Intent.ACTION_DIAL, url))
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        // Also reached from the request overload above (its super), for links and redirects alike.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null) {
                val uri = Uri.parse(url)
                if (uri != null && uri.scheme?.equals("tel", true) == true) {
                    startActivity(Intent(Intent.ACTION_DIAL, uri))
                    return true
                }
            }
            // Runs before the WebView loads the new URL, so the next page starts with the bridge
            // set for its own host.
            bridgeFor(url)
            return super.shouldOverrideUrlLoading(view, url)
        }


    }

    inner class MCClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            tvTitle.text = title
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            // A still-pending earlier callback is answered with null first, so the WebView is not
            // left waiting when a new chooser opens.
            if (this@BrowserActivity.uploadMessage != null) {
                this@BrowserActivity.uploadMessage!!.onReceiveValue(null)
                this@BrowserActivity.uploadMessage = null
            }
            this@BrowserActivity.uploadMessage = filePathCallback
            // The chooser intent comes from the page's own accept types and options.
            val intent: Intent? = fileChooserParams?.createIntent()
            try {
                this@BrowserActivity.startActivityForResult(intent, REQUEST_SELECT_FILE)
            } catch (e: ActivityNotFoundException) {
                this@BrowserActivity.uploadMessage = null
                Toast.makeText(this@BrowserActivity.baseContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                return false
            }

            return true
        }

    }

    /**
     * Holds at most one pending file-chooser callback between onShowFileChooser and
     * onActivityResult.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null

}

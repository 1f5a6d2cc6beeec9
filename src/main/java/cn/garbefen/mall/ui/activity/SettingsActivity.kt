/*
 * Builds and shows a settings screen entirely in code with Anko, where SettingsActivity supplies
 * the lifecycle and the nested MUI builder supplies the view tree. onCreate hands the activity to
 * MUI.setContentView, so every click handler in the tree reaches back to the same activity through
 * owner. The rows open web pages in BrowserActivity, clear the cache, or call checkVersion, and
 * the bottom button logs out. checkVersion sends a request, compares the server version with the
 * local version_name, and either shows a toast or asks for confirmation before opening the
 * download link. The companion start launches the screen from globalContext.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.version_name
import cn.garbefen.mall.util.Cache
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.*
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.sdk25.coroutines.onClick

class SettingsActivity : BaseActivity() {

    /**
     * Built once per activity instance; it keeps no state of its own and only produces views when
     * setContentView is called.
     */
    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this makes the activity the AnkoContext owner, which the back, update and logout
        // handlers below rely on.
        ui.setContentView(this)
    }

    fun checkVersion() {
        // The request runs on the io scheduler and its result is observed on the main thread,
        // because toast and the confirm dialog touch the UI; bindToLifecycle ends the subscription
        // with the activity's lifecycle so callbacks do not reach a finished screen.
        Apis.api.version()
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ resp ->
                    if (version_name == resp.version_no) {
                        // Plain string equality, so any mismatch counts as an update. For example,
                        // local "1.2.0" against server "1.1.9" still leads to the dialog.
                        toast("已是最新版本")
                    } else {
                        // The confirm result is a boolean stream. Only true opens the link; false
                        // is ignored, and its error callback is empty.
                        UiUtils.confirm(this, resp.update_content!!, "发现新版本")
                                .subscribe({
                                    if (it)
                                        // Anko's browse fires a view intent for the URL, so the
                                        // download happens outside the app.
                                        browse(resp.apk_url!!)
                                }, {})
                    }
                }, ::onError)
    }

    /**
     * Holds only layout code. The methods it uses, checkVersion, finish and BrowserActivity.start,
     * live outside it.
     */
    private class MUI : AnkoComponent<SettingsActivity> {
        override fun createView(ui: AnkoContext<SettingsActivity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                // Acts as a 48dp title bar: the title is centred in the parent and the back icon
                // is pinned to the left edge.
                relativeLayout {
                    backgroundColor = Color.WHITE

                    textView {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                        text = "设置"
                    }.lparams(wrapContent, wrapContent) {
                        centerInParent()
                    }

                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        onClick {
                            // The back arrow just finishes the owning activity; no result is set.
                            owner.finish()
                        }
                        imageResource = R.drawable.ic_arrow_back_black_24dp
                    }.lparams(wrapContent, wrapContent) {
                        centerVertically()
                    }

                    // View elevation exists only from API 21, so older devices get a flat bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) elevation = 1.6f.dpf
                }.lparams(matchParent, 48.dp)
                // isFillViewport stretches the inner column to at least the screen height, which
                // lets the weighted space before the logout button push that button down when the
                // rows are short.
                scrollView {
                    isFillViewport = true
                    verticalLayout {
                        space().lparams(0, 32.dp, .0f)
                        ankoView({ SimpleDraweeView(it) }, 0) {
                            hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                            hierarchy.setFadeDuration(0)
                            // The width is fixed at 140dp, so the height follows as 140 / 3.122449
                            // ≈ 44.8dp.
                            aspectRatio = 3.122449f
                            // Passing the old controller lets Fresco reuse it instead of building
                            // from scratch; the image comes from a local resource URI, not the
                            // network.
                            controller = Fresco.newDraweeControllerBuilder()
                                    .setOldController(controller)
                                    .setUri(UriUtil.getUriForResourceId(R.mipmap.img_logo_with_slogan))
                                    .setAutoPlayAnimations(true)
                                    .build()
                        }.lparams(140.dp, wrapContent) {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                        textView {
                            textColor = c66
                            textSize = 14f
                            verticalPadding = 12.dp
                            // Shows the installed versionName from the package manager, looked up
                            // by globalContext's package name.
                            text = "版本：${ctx.packageManager.getPackageInfo(globalContext.packageName, 0).versionName}"
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                        space().lparams(0, 12.dp, .0f)
                        // Each row shares one pattern: a label, then a weight-1 space that takes
                        // the leftover width so the arrow icon sits at the right edge.
                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            horizontalPadding = 16.dp
                            textView {
                                textColor = c33
                                textSize = 14f
                                text = "优选商城简介"
                            }
                            space().lparams(0, 0, 1f)
                            imageView {
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            onClick {
                                BrowserActivity.start("http://wap.mall.example/h5/cm/info")
                            }
                        }.lparams(matchParent, 52.dp)
                        // A 1dp divider in opaque gray 242 separates the rows.
                        view { backgroundColor = 242.gray.opaque }.lparams(matchParent, 1.dp)
                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            horizontalPadding = 16.dp
                            textView {
                                textColor = c33
                                textSize = 14f
                                text = "清理缓存"
                            }
                            space().lparams(0, 0, 1f)
                            imageView {
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            onClick {
                                // Feedback appears only when clearCache returns true; a false
                                // result shows nothing.
                                if (Cache.clearCache()) {
                                    toast("清理完成")
                                }
                            }
                        }.lparams(matchParent, 52.dp)
                        view { backgroundColor = 242.gray.opaque }.lparams(matchParent, 1.dp)
                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            horizontalPadding = 16.dp
                            textView {
                                textColor = c33
                                textSize = 14f
                                text = "使用规则"
                            }
                            space().lparams(0, 0, 1f)
                            imageView {
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            onClick {
                                BrowserActivity.start("http://wap.mall.example/h5/cm/useRule")
                            }
                        }.lparams(matchParent, 52.dp)
                        view { backgroundColor = 242.gray.opaque }.lparams(matchParent, 1.dp)
                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            horizontalPadding = 16.dp
                            textView {
                                textColor = c33
                                textSize = 14f
                                text = "检查更新"
                            }
                            space().lparams(0, 0, 1f)
                            imageView {
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            onClick {
                                // owner is the SettingsActivity passed to setContentView, which is
                                // why checkVersion is not private.
                                owner.checkVersion()
                            }
                        }.lparams(matchParent, 52.dp)
                        view { backgroundColor = 242.gray.opaque }.lparams(matchParent, 1.dp)

                        // A fixed 48dp gap, followed by a weight-1 space that absorbs any spare
                        // height when the viewport is filled.
                        space().lparams(0, 48.dp, .0f)
                        space().lparams(0, 0, 1f)
                        textView {
                            backgroundResource = R.drawable.bg_btn_accent
                            verticalPadding = 12.dp
                            gravity = Gravity.CENTER
                            textColor = Color.WHITE
                            text = "退出登录"
                            onClick {
                                // Logout runs before finish, so the session is cleared before the
                                // screen closes.
                                UIM.logout()
                                owner.finish()
                            }
                        }.lparams(matchParent, wrapContent) {
                            // The 16dp margin on every side keeps the accent button off the screen
                            // edges.
                            margin = 16.dp
                        }
                    }
                }.lparams(matchParent, matchParent)
            }
        }

        // A clickable settings row with an optional value text, followed by a divider
        private inline fun _LinearLayout.item(title: String, extra: String? = null, init: _LinearLayout.() -> Unit = {}) {
            // Builds the same row layout as the inline rows above, inside the receiver column, and
            // adds the row's divider after it.
            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                backgroundResource = R.drawable.bg_ripple_fff
                horizontalPadding = 16.dp
                textView {
                    textColor = c33
                    textSize = 14f
                    text = title
                }
                space().lparams(0, 0, 1f)
                // With a null extra, no value text or 8dp gap is added, so the row matches the
                // inline rows exactly.
                if (extra != null) {
                    textView {
                        textColor = c33
                        textSize = 14f
                        text = extra
                    }
                    space().lparams(8.dp, 0, .0f)
                }
                imageView {
                    imageResource = R.mipmap.me_icon_confirm
                }
                // Runs last, inside the row, so a caller can attach onClick or change the row
                // after its children exist.
                init()
            }.lparams(matchParent, 52.dp)
            view { backgroundColor = 242.gray.opaque }.lparams(matchParent, 1.dp)
        }
    }

    companion object {
        fun start() {
            // Launching through globalContext lets start be called without an Activity at hand.
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
            // the next line adds.
            val intent = Intent(globalContext, SettingsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }
}

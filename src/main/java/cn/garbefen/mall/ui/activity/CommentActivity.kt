/*
 * Lets a user rate one order's goods. start opens the screen from the application context, with
 * the order passed as a parcelable extra. MUI builds the form and collects the picked photos.
 * submit first uploads the photos one after another, then posts the comment with their addresses,
 * and on success posts RefreshOrdersEvent and closes the screen.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.CommentParam
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.model.RefreshOrdersEvent
import cn.garbefen.mall.ui.component.CommentActivityGoodsUI
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.baseRatingBar
import cn.garbefen.mall.util.ext.bps
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.simpleDraweeView
import cn.garbefen.mall.util.ext.titleBar
import cn.garbefen.mall.util.ext.toPart
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack

import com.willy.ratingbar.BaseRatingBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Rates the goods of an order (goods, express, service), with a text and optional photos.
 */
class CommentActivity : BaseActivity() {
    companion object {
        /**
         * Starting from the application context, not an activity, needs FLAG_ACTIVITY_NEW_TASK,
         * which newTask adds.
         */
        fun start(order: OrderListItem) {
            val context = globalContext
            context.startActivity(context.intentFor<CommentActivity>("order" to order).newTask())
        }
    }

    /**
     * Read from the intent on every access; it throws if the intent has no order extra, because
     * the declared type is non-null.
     */
    private val order: OrderListItem get() = intent.getParcelableExtra("order")
    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
    }

    /**
     * The request code is not checked: any OK result goes to pickedImage, and only a non-null file
     * is added.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) pickedImage(data)?.let { ui.addImage(it) }
    }

    private class MUI : AnkoComponent<CommentActivity> {
        lateinit var rbGoods: BaseRatingBar
        lateinit var rbExpress: BaseRatingBar
        lateinit var rbService: BaseRatingBar
        lateinit var etContent: EditText
        lateinit var llImages: LinearLayout
        /**
         * Photos are kept in the order picked, and they are uploaded in that order.
         */
        val images = ArrayList<File>()

        /**
         * Each preview is 64dp square and is added after the controls already in llImages, so the
         * add button stays first.
         */
        fun addImage(f: File) {
            images += f
            llImages.simpleDraweeView { setImageURI(Uri.fromFile(f)) }
                    .layoutParams = LinearLayout.LayoutParams(64.dp, 64.dp).apply { rightMargin = 8.dp }
        }

        override fun createView(ui: AnkoContext<CommentActivity>) = with(ui) {
            verticalLayout {
                titleBar(owner, "发表评价")
                scrollView {
                    verticalLayout {
                        CommentActivityGoodsUI().apply {
                            createView(AnkoContext.createDelegate(this@verticalLayout))
                            // data is set after createView, once the component's views exist.
                            data = owner.order
                        }
                        rbGoods = rating("商品评价")
                        rbExpress = rating("物流服务")
                        rbService = rating("服务态度")
                        etContent = editText {
                            hint = "请输入评价内容"
                            gravity = Gravity.TOP
                            minLines = 4
                        }.lparams(matchParent, wrapContent) {
                            horizontalMargin = horizontalPaddingCommon
                        }
                        llImages = linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            textView("添加图片") {
                                gravity = Gravity.CENTER
                                textColor = c33
                                backgroundResource = R.drawable.bg_border_black
                                onClick { owner.pickImage(0) }
                            }.lparams(64.dp, 64.dp) {
                                rightMargin = 8.dp
                            }
                        }.lparams(matchParent, wrapContent) {
                            margin = horizontalPaddingCommon
                        }
                        textView("提交") {
                            gravity = Gravity.CENTER
                            verticalPadding = 12.dp
                            textColor = Color.WHITE
                            backgroundResource = R.drawable.bg_btn_accent_selector
                            onClick { owner.submit() }
                        }.lparams(matchParent, wrapContent) {
                            horizontalMargin = horizontalPaddingCommon
                            verticalMargin = 24.dp
                        }
                    }
                }.lparams(matchParent, 0, 1f)
            }
        }

        /**
         * Adds a label and rating bar row and returns the bar; rb is assigned inside the builder
         * block before the return.
         */
        private fun _LinearLayout.rating(label: String): BaseRatingBar {
            lateinit var rb: BaseRatingBar
            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                horizontalPadding = horizontalPaddingCommon
                textView(label) { textColor = c33 }.lparams(0, wrapContent, 1f)
                // Each bar starts at 5.
                rb = baseRatingBar { rating = 5f }
            }.lparams(matchParent, wrapContent)
            return rb
        }
    }

    fun submit() {
        // Only the text is required; photos are optional.
        val content = ui.etContent.text.toString()
        if (content.isEmpty()) {
            toast("请输入评价内容")
            return
        }
        // A local copy, so the intent is read only once for the rest of submit.
        val order = order
        // Ratings are cut to whole numbers: for example, 3.5 becomes 3.
        val scores = listOf(ui.rbGoods, ui.rbExpress, ui.rbService).map { it.rating.toInt() }
        // The photos are uploaded in turn; the comment carries their addresses, comma separated.
        Observable.fromIterable(ui.images)
                .concatMap { f -> Apis.api.uploadImage(f.toPart("file")).map { unpack(it).ossurl } }
                .toList()
                .flatMapObservable {
                    // concatMap keeps the addresses in picking order, and an upload error ends the
                    // chain before the comment is sent. With no photos, toList emits an empty
                    // list, and the photo field becomes null.
                    Apis.api.comment(CommentParam(order.order_id, order.gid, UIM.uid, scores[0], scores[1], scores[2], content,
                            it.joinToString(",").takeIf { it.isNotEmpty() }))
                }
                .map { unpack(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bps(this) {
                    // Posted before finish, so other screens holding order lists can reload.
                    RxBus.post(RefreshOrdersEvent())
                    finish()
                }
    }
}

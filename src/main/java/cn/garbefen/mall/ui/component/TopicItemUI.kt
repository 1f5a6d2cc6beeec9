/*
 * Binds one topic list item into a RecyclerView row, with a fixed-width image on the left, a
 * description at the top right and a tag at the bottom right. createView must run first, because
 * it builds the views and fills the lateinit fields. After that, each assignment to data pushes
 * the topic's image URL, tag and description into those views. Clicking the row opens
 * BrowserActivity with the topic_view of whichever item is bound at that moment.
 */
package cn.garbefen.mall.ui.component

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.cee
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.TopicListItem
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.simpleDraweeView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class TopicItemUI : AbsAnkoComponent<TopicListItem> {
    override var data: TopicListItem? = null
        set(value) {
            field = value

            value ?: return

            var url = value.topic_img

            with(iv) {
                val params = layoutParams
                // Sized request when the target size is known, otherwise a plain controller
                if (params != null && params.width > 0 && url != null) {
                    // Height is wrap_content here, so the fallback built from the layout width
                    // over aspectRatio is the one used.
                    iv.setImageUrlWith(url, params.width, if (params.height > 0) params.height else (params.width / aspectRatio).toInt())
                } else {
                    // This branch is taken when there is no positive layout width or no URL.
                    // Passing the old controller lets Fresco reuse it when the row is rebound.
                    controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(controller)
                            .setUri(url)
                            .setAutoPlayAnimations(true)
                            .build()
                }
            }
            tvTag.text = value.topic_tag

            tvDesc.text = value.topic_desc
        }
    private lateinit var iv: SimpleDraweeView
    private lateinit var tvDesc: TextView
    private lateinit var tvTag: TextView

    /**
     * Builds the row and assigns iv, tvDesc and tvTag, which the data setter relies on.
     */
    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        relativeLayout {
            backgroundColor = cee
            iv = simpleDraweeView {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.setFadeDuration(0)
                // RelativeLayout rules such as rightOf(iv) find the image by its id, so the text
                // views need this id to be placed beside it.
                id = R.id.img_topic

                // The height is wrap_content, so the data setter derives the requested height from
                // this ratio. For example, a 660 px width gives 660 / 1.8 = 366 px after toInt.
                aspectRatio = 1.8f
            }.lparams(220.dp, wrapContent)

            tvDesc = textView {
                textSize = 16f
                textColor = c33
                maxLines = 3
                ellipsize = TextUtils.TruncateAt.END
                setPadding(horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon)
            }.lparams(matchParent, wrapContent) {
                alignParentTop()
                rightOf(iv)
            }

            tvTag = textView {
                textSize = 12f
                gravity = Gravity.END
                textColor = colorAccent
                setPadding(horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon)
            }.lparams(matchParent, wrapContent) {
                // Bottom and right alignment, together with gravity END, keep the tag in the
                // lower-right corner to the right of the image.
                alignParentBottom()
                alignParentRight()
                rightOf(iv)
            }

            // Makes the root a full-width, content-height RecyclerView row.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)

            // Reads data at click time, so it follows rebinding. Nothing happens when no item or
            // no topic_view is bound.
            setOnClickListener {
                data?.topic_view?.let { BrowserActivity.start(it) }
            }
        }
    }
}

/*
 * Shows one topic as a vertical card made of a full-width image, a special description, and a row
 * with the description beside the tag. The view fields are nullable and createView also reads the
 * current data, so data may be assigned before or after the views are built. If it is assigned
 * before, the setter only stores it and createView fills the views from it; if after, the setter
 * updates the views directly. Clicking the card opens BrowserActivity with the bound topic_view.
 */
package cn.garbefen.mall.ui.component

import android.view.ViewGroup
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.cee
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.TopicListItem
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.simpleDraweeView
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class TopicMiddleUI : AbsAnkoComponent<TopicListItem> {
	override var data: TopicListItem? = null
			set(value) {
				field = value
				// A null value leaves whatever the views currently show.
				value ?: return

				var url = value.topic_img

				// Copies the property to a local so Kotlin can smart-cast the mutable property to
				// non-null.
				val iv = iv
				if (iv != null) {
					val params = iv.layoutParams
					// Sized request when the target size is known, otherwise a plain controller
					if (params != null && params.width > 0 && url != null) {
						iv.setImageUrlWith(url, params.width, if (params.height > 0) params.height else (iv.aspectRatio * iv.width).toInt())
					} else {
						// This branch is reached for this layout because createView sets width =
						// matchParent, whose value -1 fails the width > 0 check. It is also the
						// path for a null URL.
						iv.controller = Fresco.newDraweeControllerBuilder()
								.setOldController(iv.controller)
								.setUri(url)
								.setAutoPlayAnimations(true)
								.build()
					}
				}

				// Safe calls skip any text view not built yet.
				tvSpecialDesc?.text = value.topic_special_desc
				tvDesc?.text = value.topic_desc
				tvTag?.text = value.topic_tag
			}

	private var iv: SimpleDraweeView? = null
	private var tvSpecialDesc: TextView? = null
	private var tvDesc: TextView? = null
	private var tvTag: TextView? = null

	override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
		verticalLayout {
			backgroundColor = cee

			iv = simpleDraweeView {
				hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
				hierarchy.setFadeDuration(0)

				// Fresco sizes the view's height from its matched width using this ratio.
				aspectRatio = 1.7943548f


				// Applies data set before createView. With nothing bound, the URL is null and the
				// else branch builds a controller without a URI.
				var url = data?.topic_img
				val params = this.layoutParams
				if (params != null && params.width > 0 && url != null) {
					this.setImageUrlWith(url, params.width, if (params.height > 0) params.height else (aspectRatio * width).toInt())
				} else {
					controller = Fresco.newDraweeControllerBuilder()
							.setOldController(controller)
							.setUri(url)
							.setAutoPlayAnimations(true)
							.build()
				}
			}.lparams(width = matchParent)

			tvSpecialDesc = textView {
				textSize = 16f
				textColor = c33
				setPadding(horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon)
				singleLineTruncateAtEnd()

				// Like the image, the texts take their initial content from data already bound.
				text = data?.topic_special_desc
			}.lparams(matchParent)

			linearLayout {
				// Zero width with weight 1 lets the description take the width left over after the
				// tag.
				tvDesc = textView {
					textSize = 12f
					textColor = c99
					setPadding(horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon)
					singleLineTruncateAtEnd()

					text = data?.topic_desc
				}.lparams(0, wrapContent, 1f)

				tvTag = textView {
					textSize = 12f
					textColor = colorAccent
					setPadding(horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon)

					text = data?.topic_tag
				}.lparams(wrapContent, wrapContent)
			}

			// The click handler reads data when clicked and does nothing without an item or a
			// topic_view.
			setOnClickListener {
				data?.topic_view?.let { BrowserActivity.start(it) }
			}
		}
	}
}

/*
 * Builds one tappable row that shows a fixed card icon, a title, a description and a right
 * chevron, and opens the card editor when tapped. createView must run before data is set or init
 * is called, because both write into the lateinit labels that only createView assigns; calling
 * them earlier throws UninitializedPropertyAccessException. Setting data copies the card's name
 * and number into the two labels, while init fills them with any given text.
 */
package cn.garbefen.mall.ui.component

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.model.Card
import cn.garbefen.mall.ui.activity.CardInfoEditorActivity
import cn.garbefen.mall.util.ext.dp

import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class PaymentAccountItemUI : AbsAnkoComponent<Card> {
    /**
     * A null card is stored but leaves the labels showing their previous text.
     */
    override var data: Card? = null
        set(value) {
            field = value
            value?.let {
                tvTitle.text = it.name
                tvDescription.text = it.number
            }
        }

    private lateinit var tvDescription: TextView
    private lateinit var img: SimpleDraweeView
    private lateinit var tvTitle: TextView

    /**
     * Shares the labels with the data setter, so whichever of the two runs last decides the shown
     * text.
     */
    fun init(title: String, desc: String) {
        tvTitle.text = title
        tvDescription.text = desc
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return with(ui) {
            linearLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                gravity = Gravity.CENTER_VERTICAL

                // Fixed 24dp horizontal gap with zero weight, so it never stretches; the same
                // spacer pattern separates every element in the row.
                space {
                    layoutParams = LinearLayout.LayoutParams(24.dp, 0, 0.0f)
                }

                // The icon never changes with data, because it always loads the bundled ic_card
                // resource.
                img = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    // Zero fade duration makes the icon appear at once instead of cross-fading
                    // from the placeholder.
                    hierarchy.setFadeDuration(0)
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(controller)
                            .setUri(UriUtil.getUriForResourceId(R.mipmap.ic_card))
                            .setAutoPlayAnimations(true)
                            .build()
                }.lparams(width = 40.dp, height = 40.dp)

                space {
                    layoutParams = LinearLayout.LayoutParams(24.dp, 0, 0.0f)
                }

                verticalLayout {
                    space {
                        layoutParams = LinearLayout.LayoutParams(0, 24.dp, 0f)
                    }

                    tvTitle = textView {
                        textColor = c33
                        textSize = 16f
                        // This default title stays until data or init replaces it, while the
                        // description starts empty.
                        text = "选择银行卡"
                    }

                    space {
                        layoutParams = LinearLayout.LayoutParams(0, 24.dp, 0f)
                    }

                    tvDescription = textView {
                        textColor = c33
                        textSize = 16f
                    }

                    space {
                        layoutParams = LinearLayout.LayoutParams(0, 24.dp, 0f)
                    }
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1f
                }

                space {
                    layoutParams = LinearLayout.LayoutParams(24.dp, 0, 0.0f)
                }

                imageView(R.drawable.ic_chevron_right_black_24dp)

                space {
                    layoutParams = LinearLayout.LayoutParams(24.dp, 0, 0.0f)
                }

                // The listener ignores data, so no card is passed to the editor from this row.
                setOnClickListener {
                    CardInfoEditorActivity.start()
                }
            }
        }
    }
}

/*
 * Builds the topic detail header: a wide banner taken from the first `tupianzuhe` entry, and below
 * it a row of three product cells filled from `dapei`. The header owns three child components,
 * created along with it. `createView` builds each child's view into the row and then passes that
 * child its entry. Later `data` assignments update the banner and the three children through their
 * own setters.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.model.TopicDetail
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWith

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class TopicDetailHeaderUI : AbsAnkoComponent<TopicDetail> {

    override var data: TopicDetail? = null
        set(value) {
            field = value
            if (value != null) {
                // Entries are handed out only when there are exactly three, which also keeps index
                // inside `middleGoodsUI`. With two or four entries the cells keep their earlier
                // contents.
                if (value.dapei.size == 3) {
                    value.dapei.forEachIndexed { index, goods ->
                        middleGoodsUI[index].data = goods
                    }
                }
                // An empty `tupianzuhe` passes a null URL here.
                ivTop?.setImageUrlWith(value.tupianzuhe.firstOrNull()?.goods_image, UiUtils.screenWidth())
            }
        }

    private var ivTop: SimpleDraweeView? = null

    /**
     * The list order matches `dapei` order: entry 0 goes to the left cell.
     */
    private val middleGoodsUI = listOf(
            TopicDetailHeaderMiddleItemUI(),
            TopicDetailHeaderMiddleItemUI(),
            TopicDetailHeaderMiddleItemUI()
    )

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            backgroundColor = Color.WHITE

            ivTop = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.fadeDuration = 0
                aspectRatio = 1.7943548f
                setImageUrlWith(data?.tupianzuhe?.firstOrNull()?.goods_image, UiUtils.screenWidth())
                setOnClickListener {
                    // A tap on the banner opens the first `tupianzuhe` product. Nothing happens if
                    // the list is empty or that product's gid is null.
                    data?.tupianzuhe?.firstOrNull()?.gid?.let { GoodsDetailActivity.start(it.toInt()) }
                }
            }.lparams(matchParent, wrapContent)

            space().lparams(width = 0, height = 24.dp)
            linearLayout {
                middleGoodsUI.forEachIndexed { index, topicDetailHeaderMiddleItemUI ->
                    topicDetailHeaderMiddleItemUI.createView(AnkoContext.createDelegate(this)).apply {
                        // A width of 0 with weight 1 on each of the three cells splits the row
                        // width equally among them.
                        layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f)
                    }
                    // This runs after the child's createView, so its views exist. A missing
                    // dapei entry leaves the child empty, as the setter does.
                    topicDetailHeaderMiddleItemUI.data = data?.dapei?.getOrNull(index)
                }
            }
            // The gaps above and below the row are the same 24dp.
            space().lparams(width = 0, height = 24.dp)
        }
    }
}

/*
 * Fills the shared goods list item's views from a `TopicGoods` entry: image, a bold brand before
 * the name, market price, an enlarged daily rent and an overseas badge.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View

import cn.garbefen.mall.model.TopicGoods
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.setImageUrlWith

import org.jetbrains.anko.append

class TopicGoodsItemUI : AbsGoodsItemUI<TopicGoods>() {

    /**
     * Returns null until data is set.
     */
    override fun gid(): Int? = data?.gid

    override var data: TopicGoods? = null
        set(value) {
            field = value
            if (value != null) {
                iv.setImageUrlWith(value.goods_image, UiUtils.screenWidth() / 2)
                tvName.text = SpannableStringBuilder().apply {
                    // A null brand becomes an empty bold run, so the name still follows the four
                    // spaces.
                    append(value.brand_name ?: "", StyleSpan(Typeface.BOLD))
                    append("    ")
                    append(value.goods_name)
                }
                // For example, a goods_marketprice of 99 is shown as "¥ 99".
                tvPrice.text = "¥ ${value.goods_marketprice}"
                tvRent.text = SpannableStringBuilder().apply {
                    // Only the rent number is scaled up 1.2×. The 元/天 suffix stays at normal size.
                    append(value.goods_rent, RelativeSizeSpan(1.2f))
                    append("元/天")
                }

                // Both branches set visibility, so each assignment replaces the badge state left
                // by the previous one.
                if (value.isOverseas) {
                    vOverseas.visibility = View.VISIBLE
                } else {
                    vOverseas.visibility = View.GONE
                }
            }
        }
}

package cn.garbefen.mall.ui.fragment

import android.graphics.Color
import android.view.Gravity

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class MeFragmentBak : BaseFragment() {

    inner class MeFragmentUI : AnkoComponent<Any> {

        /**
         * The block gets width 0 and weight 1, so blocks placed in one horizontal row share its
         * width equally.
         */
        private fun _LinearLayout.block(title: String, desc: String, init: (_LinearLayout.()->Unit) = {}) {
            linearLayout {
                verticalLayout {
                    horizontalPadding = 24.dp
                    //标题
                    textView(title) {
                        textSize = 13f
                        textColor = Color.BLACK
                    }
                    //副标题
                    textView(desc) {
                        textSize = 10f
                        textColor = c66
                    }
                }.lparams()
                // This zero-size space takes all leftover width with weight 1, pushing the confirm
                // icon to the right end of the row.
                space().lparams(width = 0, height = 0, weight = 1f)
                //确定按钮
                frameLayout {
                    imageView(imageResource = R.mipmap.me_icon_confirm).lparams {
                        gravity = Gravity.CENTER
                    }
                }.lparams()
                // init runs after the default children, so views it adds come after the icon and
                // properties it sets override the ones above.
                init()
            }.lparams(width = 0, height = wrapContent, weight = 1f)
        }

        // desc is accepted but not shown in this block
        private fun _LinearLayout.walletBlock(icon: Int,
                                title: String,desc: String, init: _LinearLayout.() -> Unit = {}) {
            linearLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                gravity = Gravity.CENTER_VERTICAL
                horizontalPadding = 32.dp
                imageView(imageResource = icon).lparams(width = 28.dp, height = 28.dp)
                // Weight 0 keeps this gap at a fixed 12dp instead of stretching.
                space().lparams(width = 12.dp, height = 0, weight = 0f)
                verticalLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    textView(title) {
                        textSize = 12f
                        textColor = c33
                    }
                }.lparams()
                init()
            }.lparams(width = 0, height = 48.dp, weight = 1f) {
                // Each block keeps a half-dp margin on every side, so two neighbouring blocks sit
                // 1dp apart.
                margin = 0.5f.dp
            }
        }
    }
}

/*
 * Shows the certification data that UIM holds as read-only label and value rows. Nothing is
 * fetched, so the screen reflects UIM's values at the moment it opens.
 */
package cn.garbefen.mall.ui.activity

import android.os.Bundle

import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.ui.fragment.MeFragment
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.titleBar

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * The stored certification: its state, with MeFragment's labels, the name, the number and the
 * reviewer's message.
 */
class CertStateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MUI().setContentView(this)
    }

    private class MUI : AnkoComponent<CertStateActivity> {
        override fun createView(ui: AnkoContext<CertStateActivity>) = with(ui) {
            verticalLayout {
                titleBar(owner, "实名认证")
                // A null certificationState is read as index 0.
                row("认证状态", MeFragment.certificationStates[UIM.certificationState ?: 0])
                row("真实姓名", UIM.truename)
                row("身份证号", UIM.idcard)
                // The reviewer row is added only when review_msg is not null.
                UIM.review_msg?.let { row("审核意见", it) }
            }
        }

        /**
         * Each row has a fixed 96dp label column; the value gets width 0 with weight 1, so it
         * fills the rest of the row. A null value leaves the text empty.
         */
        private fun _LinearLayout.row(label: String, value: String?) = linearLayout {
            horizontalPadding = horizontalPaddingCommon
            verticalPadding = 12.dp
            textView(label) { textColor = c99 }.lparams(96.dp, wrapContent)
            textView(value) { textColor = c33 }.lparams(0, wrapContent, 1f)
        }.lparams(matchParent, wrapContent)
    }
}

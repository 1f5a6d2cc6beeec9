/*
 * Builds one account row: a title above a detail line on the left, a fixed-size button on the
 * right, and a 1dp divider underneath. createView creates the views and stores them in lateinit
 * fields, and the public properties write straight into those views. So createView must run before
 * any property setter or init call, or the field access throws. init sets the title, detail,
 * button text and click handler in one call.
 */
package cn.garbefen.mall.ui.component

import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.util.ext.dp
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import android.view.ViewGroup

class AccountItemComponentUI: AnkoComponent<ViewGroup>{

    private lateinit var tvTitle: TextView

    private lateinit var tvDetail: TextView

    private lateinit var btn: TextView

    var title: String? = null
        set(value) {
            field = value
            // A null value only updates the backing field and leaves the previous text on screen.
            if (value != null)
                tvTitle.text = value
        }


    var detail: String? = null
        set(value) {
            field = value
            if (value != null)
                tvDetail.text = value
        }

    var btnText: String? = null
        set(value) {
            field = value
            // Null hides the button with GONE; a non-null value only sets its text and leaves
            // visibility as it is.
            if (value != null)
                btn.text = value
            else
                btn.visibility = View.GONE
        }

    var btnEnabled: Boolean = true
        set(value) {
            field = value
            btn.isEnabled = value
        }


    /**
     * Nothing is stored here: reading always returns a fresh empty lambda, and writing passes the
     * value straight to the button's setOnClickListener.
     */
    var onBtnClickListener: ((View) -> Unit)?
      get() = {}
      set(value) {
          btn.setOnClickListener(value)
      }

    fun init(title: String, detail: String,btnText:String?=null, function: ((View) -> Unit)?=null) {
        this.title = title
        this.detail = detail
        this.btnText = btnText
        onBtnClickListener = function
    }


    override fun createView(ui: AnkoContext<ViewGroup>) : View = with(ui){
        verticalLayout {
            backgroundResource = R.drawable.bg_ripple_fff
            // makes the row clickable without an action
            setOnClickListener {  }
            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                horizontalPadding = 16.dp
                verticalPadding = 15.dp
                // Width 0 with weight 1 lets this column take whatever width is left after the
                // 90dp button and the 16dp side padding.
                verticalLayout {
                    tvTitle = textView {
                        textColor = c33
                        textSize = 14f
                        text = title
                    }
                    space {
                        // Zero width and zero weight with a 20dp height add a fixed vertical gap
                        // between the title and the detail.
                        layoutParams = LinearLayout.LayoutParams(0, 20.dp,0f)
                    }
                    tvDetail = textView {
                        textColor = colorAccent
                        textSize = 12f
                        text = detail
                    }
                }.lparams(0,wrapContent,1f)

                btn = textView {
                    backgroundResource = R.drawable.bg_btn_accent_border
                    // A ColorStateList lets the text color follow view state, such as the
                    // isEnabled value that btnEnabled sets.
                    setTextColor(ContextCompat.getColorStateList(ctx, R.color.color_text_btn_black))
                    gravity = Gravity.CENTER
                    textSize = 12f
                    verticalPadding = 4.dp
                    horizontalPadding = 16.dp
                    isEnabled = btnEnabled
                    text = btnText

                }.lparams(90.dp,28.dp)

            }
            view {
                // Anko's gray copies 242 into each RGB channel with zero alpha, giving 0xF2F2F2,
                // and opaque sets alpha to 0xFF, so the divider draws as 0xFFF2F2F2.
                backgroundColor = 242.gray.opaque
            }.lparams(width = matchParent,height = 1.dp)

        }
    }
}

/*
 * Shows a dialog card of text lines above one button, built in code with Anko from strings kept in
 * the fragment arguments. newInstance stores the lines and optional button label, and MUI reads
 * them back through its owner fragment when onCreateView builds the view. A tap on the button runs
 * any listener given to setOnBtnClickListener and then dismisses the dialog. onActivityCreated
 * then widens the window and clears its background so only the card is drawn.
 */
package cn.garbefen.mall.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.util.ext.dp
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.withArguments

class NotifyDialogFragment : RxDialogFragment() {
    /**
     * Read from the arguments on every access; null when there are no arguments or no content key,
     * which MUI turns into one empty line.
     */
    private val content get() = arguments?.getStringArray("content")
    /**
     * Bundle.getString with a default returns it when the key is missing or holds null, so
     * newInstance with a null btn shows the default label.
     */
    private val btnText get() = arguments?.getString("btn", "我知道了")

    private var btnClickListener: (() -> Unit)? = null

    private val ui: MUI = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
    }

    fun setOnBtnClickListener(listener: () -> Unit) {
        // Once a listener exists, back presses and outside taps no longer close the dialog, so
        // closing goes through onBtnClick and the listener.
        btnClickListener = listener
        isCancelable = false
    }

    fun onBtnClick() {
        btnClickListener?.invoke()
        // The state-loss-tolerant dismiss lets a tap that arrives after the host saved its state
        // close the dialog instead of throwing.
        dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // activity!! throws if the fragment is detached; passing this as the owner lets MUI read
        // content and btnText and call onBtnClick.
        return ui.createView(AnkoContext.create(activity!!, this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.attributes = dialog!!.window!!.attributes
        // Runs after the dialog exists, stretching the window to full width with a transparent
        // background so the card's 32dp side margins show.
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private class MUI : AnkoComponent<NotifyDialogFragment> {
        override fun createView(ui: AnkoContext<NotifyDialogFragment>): View {
            return with(ui) {
                frameLayout {
                    layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
                    cardView {
                        layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
                            horizontalMargin = 32.dp
                        }
                        setCardBackgroundColor(Color.WHITE)
                        verticalLayout {
                            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                            16.dp.let {
                                setPadding(it, it, it, it)
                            }
                            // Missing content still yields one blank centered line, so the card
                            // keeps its spacing and button.
                            val contentV = owner.content ?: arrayOf("")
                            space {
                                layoutParams = LinearLayout.LayoutParams(0, 24.dp, 0f)
                            }
                            contentV.forEach {
                                textView {
                                    textColor = c33
                                    // One line is centered, while more are start-aligned; an array
                                    // of three strings gives three left-aligned paragraphs.
                                    gravity = if (contentV.size == 1) {
                                        Gravity.CENTER
                                    } else {
                                        Gravity.START
                                    }
                                    text = it
                                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                                        verticalMargin = 6.dp
                                    }
                                }
                            }
                            space {
                                layoutParams = LinearLayout.LayoutParams(0, 24.dp, 0f)
                            }
                            textView {
                                backgroundResource = R.drawable.bg_btn_accent_selector
                                textColor = Color.WHITE
                                6.dp.let {
                                    setPadding(it, it, it, it)
                                }
                                gravity = Gravity.CENTER
                                // The Anko coroutine onClick runs this handler in a launched
                                // coroutine, which calls back into the fragment.
                                onClick {
                                    owner.onBtnClick()
                                }
                                text = owner.btnText
                                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                                    verticalMargin = 8.dp
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    companion object {
        /**
         * A null btn is stored as an explicit null, which btnText replaces with the default label.
         */
        fun newInstance(content: Array<String>, btn: String? = null): NotifyDialogFragment {
            return NotifyDialogFragment().withArguments(
                "content" to content,
                "btn" to btn
            )
        }
    }
}

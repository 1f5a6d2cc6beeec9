/*
 * Shows a dialog that asks the user which of two package boxes to open and reports the choice. MUI
 * builds the whole view tree in code with Anko: a white rounded card holding a title and two
 * coloured buttons. Each button calls submit with its own code, 1 or 2, which posts a
 * SelectedPackageEvent on RxBus and closes the dialog. onActivityCreated then stretches the dialog
 * window to full width and clears its background, so only the card and its margins show.
 */
package cn.garbefen.mall.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.model.SelectedPackageEvent
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class SelectPackageDialogFragment : RxDialogFragment() {

    /**
     * One builder per fragment; its createView runs each time onCreateView is called.
     */
    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // remove window title
        setStyle(
                DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // activity!! throws if the fragment is detached. Passing false keeps AnkoContext from
        // installing the view as the activity's content, because the fragment returns it instead.
        return ui.createView(AnkoContext.create(activity!!, this, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window.attributes = dialog.window.attributes
        // The window is matched to the screen width, so the card's 32dp horizontal margins alone
        // set the inset from the screen edges.
        dialog.window.setLayout(matchParent, wrapContent)
        // A transparent window background lets the card's 12dp rounded corners show instead of the
        // theme's dialog frame.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The owner is the fragment itself, which lets the click handlers call its private submit.
     */
    private class MUI : AnkoComponent<SelectPackageDialogFragment> {
        override fun createView(ui: AnkoContext<SelectPackageDialogFragment>): View {
            return with(ui) {
                // The frame wraps the card so the card's layout params can carry the horizontal
                // margins.
                frameLayout {
                    layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
                    cardView {
                        setCardBackgroundColor(Color.WHITE)
                        radius = 12.dpf
                        verticalLayout {
                            horizontalPadding = 32.dp

                            // The spaces set the vertical gaps: 32dp above the title, 32dp before
                            // the first button, 24dp between the buttons and 24dp at the bottom.
                            space { }.lparams(width = 0, height = 32.dp)

                            textView {
                                gravity = Gravity.CENTER
                                text = "请选择要打开的包箱"
                            }.lparams(matchParent, wrapContent)

                            space { }.lparams(width = 0, height = 32.dp)

                            // 定制包箱
                            textView {
                                backgroundResource = R.drawable.bg_btn_package_1_round
                                textColor = Color.WHITE
                                verticalPadding = 12.dp
                                gravity = Gravity.CENTER
                                onClick {
                                    // Code 1 marks the custom box.
                                    owner.submit(1)
                                }
                                text = "定制包箱"
                            }.lparams(matchParent, wrapContent)

                            space { }.lparams(width = 0, height = 24.dp)

                            // 全明星包箱
                            textView {
                                backgroundResource = R.drawable.bg_btn_package_2_round
                                textColor = Color.WHITE
                                gravity = Gravity.CENTER
                                verticalPadding = 12.dp
                                onClick {
                                    // Code 2 marks the all-star box.
                                    owner.submit(2)
                                }
                                text = "全明星包箱"
                            }.lparams(matchParent, wrapContent)

                            space { }.lparams(width = 0, height = 24.dp)


                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent) {
                        horizontalMargin = 32.dp
                    }
                }
            }
        }


    }

    /**
     * The event is posted before dismissing. dismissAllowingStateLoss lets a click that arrives
     * after the state is saved close the dialog without throwing.
     */
    private fun submit(which: Int) {
        RxBus.post(SelectedPackageEvent(which))
        dismissAllowingStateLoss()
    }

    companion object {

        /**
         * Stores the array in the arguments under the key "content".
         */
        fun newInstance(content: Array<String>): SelectPackageDialogFragment {
            return SelectPackageDialogFragment().withArguments("content" to content)
        }

    }
}

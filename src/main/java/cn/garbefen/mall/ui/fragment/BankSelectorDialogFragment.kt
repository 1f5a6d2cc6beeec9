/*
 * Shows a bottom sheet that lists the bank cards passed in through the fragment arguments, and
 * closes itself when a card-selected event appears on the shared bus. The companion factory stores
 * the list under "cards". The getter reads it back on each access, and the view builder hands it
 * to the list adapter. The fragment does not publish the event itself; it only listens, on the
 * main thread, while its lifecycle binding allows.
 */
package cn.garbefen.mall.ui.fragment

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.model.CardModel
import cn.garbefen.mall.model.CardModelSelectedEvent
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.BankItemUI
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.subscribeSilent

import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.gray
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class BankSelectorDialogFragment : RxDialogFragment() {

    private val ui = MUI()

    /**
     * Read fresh from the arguments on every access. An empty list is returned when the arguments
     * or the key are missing, so the adapter never receives null.
     */
    private val cards: ArrayList<CardModel>
        get() = arguments?.getParcelableArrayList("cards") ?: arrayListOf()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached when the dialog is created.
        return BottomSheetDialog(activity!!, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing this fragment as the owner lets MUI reach the private cards list.
        return ui.createView(AnkoContext.create(activity!!, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Close the sheet once a card has been picked
        RxBus.subject.ofType(CardModelSelectedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribeSilent {
                    dismiss()
                }
    }

    private class MUI : AnkoComponent<BankSelectorDialogFragment> {
        override fun createView(ui: AnkoContext<BankSelectorDialogFragment>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                textView {
                    gravity = Gravity.CENTER
                    verticalPadding = 12.dp
                    textSize = 14f
                    textColor = c33
                    text = "请选择银行卡"
                }.lparams(matchParent, wrapContent)
                view {
                    backgroundColor = 0xf2.gray.opaque
                }.lparams(matchParent, 1.dp)
                recyclerView {
                    layoutManager = LinearLayoutManager(ctx)
                    // Each row is drawn by a new BankItemUI.
                    adapter = AnkoAdapter(ctx, owner.cards) {
                        BankItemUI()
                    }
                    addItemDecoration(DividerDecoration(cf2, 1.dp))
                }
            }
        }
    }

    companion object {
        /**
         * The list travels in the arguments so it survives when the system recreates the fragment.
         */
        fun new(cards: ArrayList<CardModel>) = BankSelectorDialogFragment().withArguments("cards" to cards)
    }
}

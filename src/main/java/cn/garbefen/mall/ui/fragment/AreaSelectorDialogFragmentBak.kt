/*
 * Shows a bottom-sheet dialog with three side-by-side scrolling lists of areas: top-level areas on
 * the left, the children of one of them in the middle, and that child's own children on the right.
 * The fragment builds its view through the MUI component. MUI loads the top-level areas once,
 * fills all three lists from the first entry, then listens on RxBus for AreaSelectedEvent. When an
 * event carries a depth-1 area, the left list scrolls to it and the other two lists are refilled
 * from its children. The subscription is bound to the layout's lifecycle, so it ends with the
 * view.
 */
package cn.garbefen.mall.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.model.Area
import cn.garbefen.mall.model.AreaSelectedEvent
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.AreaSelectorItemUI
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.query
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.subscribeSilent

import com.trello.rxlifecycle2.components.support.RxAppCompatDialogFragment
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.gray
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class AreaSelectorDialogFragmentBak : RxAppCompatDialogFragment() {
    /**
     * The component is created with the fragment, so the depth-1 query in MUI runs at
     * construction, before any view exists.
     */
    private val ui = MUI()

    /**
     * Replaces the default dialog with a BottomSheetDialog in this fragment's theme; the fragment
     * must be attached to an activity here.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(activity!!, theme)
    }

    /**
     * The returned view becomes the bottom sheet's content, with this fragment as the AnkoContext
     * owner.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return ui.createView(AnkoContext.create(activity!!, this))
    }

    private class MUI : AnkoComponent<AreaSelectorDialogFragmentBak> {
        /**
         * Only depth-1 entries are queried; deeper levels are reached through each entry's nested
         * area list.
         */
        val areas = Area().query { equalTo("area_deep", 1) }
        private lateinit var provinceAdapter: AnkoAdapter<Area>
        private lateinit var cityAdapter: AnkoAdapter<Area>
        private lateinit var districtAdapter: AnkoAdapter<Area>
        private lateinit var provinceList: RecyclerView
        private lateinit var cityList: RecyclerView
        private lateinit var districtList: RecyclerView

        /**
         * The adapters are assigned before the lists that use them, because each recyclerView
         * block reads its lateinit adapter field.
         */
        override fun createView(ui: AnkoContext<AreaSelectorDialogFragmentBak>): View = with(ui) {
            verticalLayout {
                linearLayout {
                    provinceAdapter = AnkoAdapter(ctx, areas) { AreaSelectorItemUI() }
                    // The middle and right lists start from the first top-level area and its first
                    // child; a null child list becomes an empty list.
                    cityAdapter = AnkoAdapter(ctx, areas[0].area ?: listOf(), { AreaSelectorItemUI() })
                    districtAdapter = AnkoAdapter(ctx, areas[0].area?.get(0)?.area
                            ?: listOf(), { AreaSelectorItemUI() })
                    // Each list gets width 0 and weight 1, so the three share the row equally at
                    // the same fixed height.
                    provinceList = recyclerView {
                        layoutManager = LinearLayoutManager(ctx)
                        isFocusable = true
                        isFocusableInTouchMode = true
                        adapter = provinceAdapter
                    }.lparams(width = 0, height = getDp(200), weight = 1F)
                    // A one-unit-wide gray divider separates neighbouring lists and spans the
                    // row's full height.
                    view {
                        backgroundColor = 242.gray.opaque
                    }.lparams(width = getDp(1), height = matchParent)
                    cityList = recyclerView {
                        isFocusable = true
                        isFocusableInTouchMode = true
                        layoutManager = LinearLayoutManager(ctx)
                        adapter = cityAdapter
                    }.lparams(width = 0, height = getDp(200), weight = 1F)
                    view {
                        backgroundColor = 242.gray.opaque
                    }.lparams(width = getDp(1), height = matchParent)
                    districtList = recyclerView {
                        isFocusable = true
                        isFocusableInTouchMode = true
                        layoutManager = LinearLayoutManager(ctx)
                        adapter = districtAdapter
                    }.lparams(width = 0, height = getDp(200), weight = 1F)
                }.lparams(width = matchParent, height = getDp(200))
                // A selected province scrolls its list and reloads the city and district lists
                RxBus.subject
                        .ofType(AreaSelectedEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindToLifecycle(this@verticalLayout)
                        .map { it.area }
                        .subscribeSilent {
                            // Only depth 1 is handled, so events for any other depth change
                            // nothing here.
                            when (it.area_deep) {
                                1 -> {
                                    // The left list moves to the chosen entry's position within
                                    // areas.
                                    provinceList.scrollToPosition(areas.indexOf(it))
                                    cityAdapter.setData(it.area ?: listOf())
                                    // For example, choosing an entry whose children are A and B
                                    // shows A and B in the middle list and A's children on the
                                    // right.
                                    districtAdapter.setData(it.area?.get(0)?.area ?: listOf())
                                }
                            }
                        }
            }
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments bundle.
         */
        fun newInstance(): AreaSelectorDialogFragmentBak {
            return AreaSelectorDialogFragmentBak()
        }
    }
}

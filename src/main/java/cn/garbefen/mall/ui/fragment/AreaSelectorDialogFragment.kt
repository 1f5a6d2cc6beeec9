/*
 * Shows a bottom-sheet dialog with three linked wheels for picking a province, a city and a
 * district from stored Area records. The top wheel list holds the areas whose area_deep equals 1,
 * and each Area's area property holds the next level down. Each wheel's change listener rebuilds
 * the adapter of the wheel to its right, so data flows left to right. A change on the last wheel
 * stores the chosen Area in selectedArea.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.RecyclerView
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

import cn.garbefen.mall.R
import cn.garbefen.mall.model.Area
import cn.garbefen.mall.ui.view.wheel.WheelView
import cn.garbefen.mall.ui.view.wheel.adapters.ArrayWheelAdapter
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.query

import com.trello.rxlifecycle2.components.support.RxAppCompatDialogFragment

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Hosts the picker as a bottom sheet and builds its views in code through MUI rather than from an
 * XML layout.
 */
class AreaSelectorDialogFragment : RxAppCompatDialogFragment() {

    /**
     * Created along with the fragment, so the area query in MUI runs when the fragment is
     * constructed, not when its view is created.
     */
    private val ui = MUI()

    companion object {
        fun newInstance() = AreaSelectorDialogFragment()
    }

    /**
     * Replaces the default dialog with a bottom sheet that uses this fragment's theme; the !!
     * throws if no activity is attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(activity!!, theme)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = ui.createView(AnkoContext.create(activity!!, this))

    /**
     * Keeps the adapters and wheels as mutable fields because each change listener swaps the
     * adapter of the wheel to its right.
     */
    private class MUI : AnkoComponent<AreaSelectorDialogFragment> {
        private lateinit var provinceAdapter: ArrayWheelAdapter<Area>
        private lateinit var cityAdapter: ArrayWheelAdapter<Area>
        private lateinit var districtAdapter: ArrayWheelAdapter<Area>

        private var provinceRecycler: RecyclerView? = null
        private var cityRecycler: RecyclerView? = null
        private var districtRecycler: RecyclerView? = null

        // The district last picked on the third wheel; it stays null until that wheel reports a
        // change.
        var selectedArea: Area? = null

        private lateinit var provinceWheel: WheelView
        private lateinit var cityWheel: WheelView
        private lateinit var districtWheel: WheelView

        // These top-level areas feed the province wheel, and each one's area property supplies the
        // next wheel's items.
        val areas: List<Area> = query(Area()) { it.equalTo("area_deep", 1) }

        override fun createView(ui: AnkoContext<AreaSelectorDialogFragment>) = with(ui) {
            verticalLayout {
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    // This zero-width space with weight 1 takes up the free width, which pushes
                    // the confirm text to the right edge.
                    space().lparams(height = 0, width = 0, weight = 1F)
                    textView {
                        horizontalPadding = getDp(12)
                        onClick { }
                        backgroundResource = R.drawable.bg_ripple_icon
                        text = "确定"
                    }.lparams {
                        width = wrapContent
                        height = wrapContent
                    }
                }.lparams {
                    width = matchParent
                    height = getDp(40)
                }
                linearLayout {
                    // Each wheel has width 0 and weight 1, so the row is split into three equal
                    // columns.
                    provinceWheel = wheelView {
                        setVisibleItems(1)
                        provinceAdapter = ArrayWheelAdapter(ctx, areas.toTypedArray())
                        viewAdapter = provinceAdapter

                        // Picking province index i rebuilds the city wheel from areas[i].area; for
                        // example, with provinces [A, B], moving to index 1 shows B's children.
                        // cityWheel is lateinit, so this must not run before it is assigned below,
                        // or the access throws.
                        addChangingListener { _, _, newValue ->
                            val cityItems = areas[newValue].area?.toTypedArray()
                            cityAdapter = ArrayWheelAdapter(ctx, cityItems)
                            cityWheel.viewAdapter = cityAdapter
                        }
                    }.lparams(width = 0, height = matchParent) {
                        weight = 1F
                    }

                    cityWheel = wheelView {
                        setVisibleItems(1)
                        // Starts with the top-level list, as the district wheel does, until the
                        // first province change replaces it.
                        cityAdapter = ArrayWheelAdapter(ctx, areas.toTypedArray())
                        viewAdapter = cityAdapter

                        // Reads the current cityAdapter, which the province listener swaps, so
                        // newValue indexes the list now on screen.
                        addChangingListener { _, _, newValue ->
                            val districtItems = cityAdapter.items[newValue].area?.toTypedArray()
                            districtAdapter = ArrayWheelAdapter(ctx, districtItems)
                            districtWheel.viewAdapter = districtAdapter
                        }
                    }.lparams(width = 0, height = matchParent) {
                        weight = 1F
                    }

                    districtWheel = wheelView {
                        setVisibleItems(1)
                        districtAdapter = ArrayWheelAdapter(ctx, areas.toTypedArray())
                        viewAdapter = districtAdapter

                        // Only this wheel writes selectedArea; province and city changes leave any
                        // earlier value in place.
                        addChangingListener { _, _, newValue ->
                            selectedArea = districtAdapter.items[newValue]
                        }
                    }.lparams(width = 0, height = matchParent) {
                        weight = 1F
                    }

                    // Runs after all three wheels are assigned, so any listener it triggers can
                    // reach the lateinit wheels without throwing.
                    provinceWheel.currentItem = 0
                    cityWheel.currentItem = 0
                    districtWheel.currentItem = 0

                }.lparams {
                    width = matchParent
                    height = getDp(160)
                }
            }
        }
    }

}

/**
 * Lets WheelView be declared inside Anko layout blocks like a built-in view; theme 0 applies no
 * extra theme.
 */
internal inline fun ViewManager.wheelView(init: WheelView.() -> Unit) = ankoView({ WheelView(it) }, theme = 0) { init() }

/*
 * Builds a wrapping row of checkable sort chips from a list of GoodsSort entries and reports the
 * chosen sort value to an optional callback. Assigning data rebuilds every chip, and each chip's
 * click handler compares its own index with checkedIndex and its sort values with checkedSortValue
 * to decide whether to clear the selection, flip the order, or move the selection. All reports to
 * the listener go through priSetPosition. createView must run before data is assigned or
 * setPosition is called, because both use the lateinit flexbox.
 */
package cn.garbefen.mall.ui.component

import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import cn.garbefen.mall.R
import cn.garbefen.mall.model.GoodsSort
import cn.garbefen.mall.ui.view.CheckableLinearLayout
import cn.garbefen.mall.util.ext.getDp
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * Keeps two selection fields: checkedSortValue holds the sort value last sent to the listener, and
 * checkedIndex holds the child index in the flexbox (-1 when none).
 */
class SortSelectorUI(private val onCheckedChangeListener: ((Int) -> Unit)? = null) : AbsAnkoComponent<List<GoodsSort>> {
    override var data: List<GoodsSort>? = null
        set(value) {
            field = value
            // Assigning null only stores it and leaves the old chips on screen.
            if (value != null) {
                flexbox.removeAllViews()
                // The old chips are gone; a new chip that matches checkedSortValue sets it again.
                checkedIndex = -1
                value.forEachIndexed { index, goodsSort ->
                    flexbox.ankoView({ CheckableLinearLayout(it) }, 0) {
                        gravity = Gravity.CENTER_VERTICAL
                        horizontalPadding = getDp(8)

                        //设置文本
                        textView {
                            textSize = 12f
                            verticalPadding = getDp(4)
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                            text = goodsSort.sort_name
                        }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                            verticalMargin = getDp(2)
                            horizontalMargin = getDp(2)
                        }
                        // A chip starts checked when checkedSortValue already equals its DESC or
                        // ASC value, so set checkedSortValue before data to preselect.
                        val checked = checkedSortValue == goodsSort.sort_type_value.DESC ||
                                checkedSortValue == goodsSort.sort_type_value.ASC

                        isChecked = checked

                        if (checked) {
                            checkedIndex = index
                        }

                        var sortTypeImage: ImageView? = null
                        // Only entries with an ASC value get an arrow icon. Entries without one
                        // behave as on/off toggles. The icon shows ascending only when
                        // checkedSortValue equals ASC, and descending otherwise.
                        if (goodsSort.sort_type_value.ASC != null) {
                            val imgId = if (checkedSortValue == goodsSort.sort_type_value.ASC) R.mipmap.ic_sort_asc else R.mipmap.ic_sort_desc
                            sortTypeImage = imageView {
                                setImageResource(imgId)
                            }
                        }

                        //当点击的时候，设置样式的变化
                        onClick {
                            //判断是否已有选中项
                            if (checkedIndex != -1) {
                                //点击了已经选中的状态
                                if (checkedIndex == index) {
                                    //没有升降序，取消选中状态
                                    if (sortTypeImage == null) {
                                        // Clicking the already checked chip that has no arrow
                                        // clears the selection and sends -1 to the listener.
                                        priSetPosition(-1)
                                        checkedIndex = -1
                                        isChecked = false
                                    } else {
                                        isChecked = true
                                        //根据当前排序类型切换升降序
                                        if (checkedSortValue == goodsSort.sort_type) {
                                            sortTypeImage.setImageResource(R.mipmap.ic_sort_asc)
                                            //切换至升序
                                            priSetPosition(goodsSort.sort_type_value.ASC ?: goodsSort.sort_type)
                                        } else {
                                            //切换至降序
                                            sortTypeImage.setImageResource(R.mipmap.ic_sort_desc)
                                            priSetPosition(goodsSort.sort_type_value.DESC ?: goodsSort.sort_type)
                                        }
                                    }
                                } else {
                                    // The previous chip is found by its child index, so
                                    // checkedIndex must match the order of the flexbox
                                    // children.
                                    (flexbox.getChildAt(checkedIndex) as? CheckableLinearLayout)?.isChecked = false
                                    isChecked = true
                                    checkedIndex = index

                                    // A chip that becomes selected from another chip always starts
                                    // in descending order, whatever its icon showed before.
                                    sortTypeImage?.setImageResource(R.mipmap.ic_sort_desc)
                                    priSetPosition(goodsSort.sort_type_value.DESC ?: goodsSort.sort_type)
                                }
                            } else {
                                // Nothing was selected, so this chip is checked without unchecking
                                // any other.
                                isChecked = true
                                checkedIndex = index

                                sortTypeImage?.setImageResource(R.mipmap.ic_sort_desc)
                                priSetPosition(goodsSort.sort_type_value.DESC ?: goodsSort.sort_type)
                            }
                        }
                    }
                }
            }
        }
    var checkedSortValue = -1
    var checkedIndex = -1
    private lateinit var flexbox: FlexboxLayout

    /**
     * The position is a child index, not a sort value. The method simulates a click, so the same
     * toggle rules apply: calling it for the chip that is already checked clears it or flips its
     * order. A negative position or one past the end of data does nothing.
     */
    fun setPosition(position: Int) {
        if (data != null && position >= 0) {
            if (position < data!!.size) {
                flexbox.getChildAt(position).performClick()
            }
        }
    }

    /**
     * The argument is the sort value to report, or -1 for no selection. It is stored before the
     * listener runs, so the listener already sees the new checkedSortValue.
     */
    fun priSetPosition(position: Int) {
        this.checkedSortValue = position
        onCheckedChangeListener?.invoke(position)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        // The chips wrap onto new lines when the row is full, with 8 dp of padding around the
        // group.
        flexbox = ankoView({ FlexboxLayout(it) }, 0) {
            flexWrap = FlexWrap.WRAP
            verticalPadding = getDp(8)
            horizontalPadding = getDp(8)
        }
        flexbox
    }
}

/*
 * Lays out order items as a horizontal pager. The item nearest the center is enlarged up to
 * centerScale, and each item's AbsOrderItemUI tag is used to lift its image and fade in its text
 * as it grows.
 */
package cn.garbefen.mall.ui.view.vp

import android.content.Context
import android.view.View
import cn.garbefen.mall.ui.component.AbsOrderItemUI
import cn.garbefen.mall.util.ext.dp
import com.leochuan.ViewPagerLayoutManager

/**
 * 订单列表 - layoutManager
 */
class OrderScaleLayoutManager private constructor(
    context: Context,
    private val itemSpace: Int, //item间距,px
    private val centerScale: Float = 1.5f, //中间view 放大比例 基数为1.5f
    orientation: Int,
    private val moveSpeed: Float, //拖动过程速度
    maxVisibleItemCount: Int,
    distanceToBottom: Int,
    shrinkSpace: Int,
    reverseLayout: Boolean
) : ViewPagerLayoutManager(context, orientation, reverseLayout) {

    constructor(context: Context, itemSpace: Int) : this(context, itemSpace, 1.5f, HORIZONTAL, 1f, -1, 0, 0, false)

    init {
        setShrinkSpace(shrinkSpace)
        setDistanceToBottom(distanceToBottom)
        setMaxVisibleItemCount(maxVisibleItemCount)
    }

    override fun setInterval(): Float {
        // The spacing between item centers is one measurement plus half of the extra size from
        // scaling, plus itemSpace. With measurement 100 and itemSpace 20 it is 100 * 1.25 + 20 =
        // 145.
        return mDecoratedMeasurement * (1 + (centerScale - 1) / 2) + itemSpace
    }

    /**
     * 根据缩放比例调整图片位移与文字透明度
     */
    override fun setItemViewProperty(itemView: View, targetOffset: Float) {
        val scale = calculateScale(targetOffset + mSpaceMain)
        itemView.getTag()?.let { it as? AbsOrderItemUI<*> }?.apply {
            // At the full scale of 1.5 the image moves up 30dp and the text alpha reaches 1. At
            // scale 1.3 the alpha is 0.
            img.translationY = (scale - 1) * (-60).dp
            txt.alpha = (scale - 1.3f) * 5
        }
    }

    override fun getDistanceRatio(): Float {
        return if (moveSpeed == 0f) java.lang.Float.MAX_VALUE else 1 / moveSpeed
    }

    private fun calculateScale(x: Float): Float {
        val k = (centerScale - 1f) / mDecoratedMeasurement
        val childCenter = mOrientationHelper.totalSpace / 2f //mOrientationHelper.getTotalSpace() 为RecyclerView布局区域空间
        val d = Math.abs(x - (childCenter - mDecoratedMeasurement / 2f))
        // Scale falls linearly from centerScale at the center slot to 1 once the item is a full
        // measurement away. With measurement 100, d = 50 gives 50 * 0.005 + 1 = 1.25.
        return (if ((mDecoratedMeasurement - d) > 0) (mDecoratedMeasurement - d) else 0f) * k + 1f
    }
}

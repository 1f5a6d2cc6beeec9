/*
 * Builds one clickable slot for an ID-card photo, picked by `which` as an index into imgs and
 * titles. Tapping posts RequireIDCardImageEvent(which) on RxBus so a listener can supply a photo.
 * Setting data then shows that file and hides the overlay, while null brings back the sample image
 * and the overlay. createView must run before data is set, because the setter uses the lateinit
 * views.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.RequireIDCardImageEvent
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.simpleDraweeView
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.io.File

// 实名认证，身份证照片
class IDCardImageHolderUI(val which: Int) : AbsAnkoComponent<File?> {

    /**
     * Both lists line up by index, so which must be 0, 1 or 2; any other value throws when
     * createView reads them.
     */
    companion object {
        // 手持身份证、身份证正面、反面示意图
        val imgs = listOf(R.mipmap.img_idcard_9, R.mipmap.img_idcard_0, R.mipmap.img_idcard_1)

        // 遮罩层上的提示文字
        val titles = listOf("手持身份证照片", "身份证正面照", "身份证反面照")
    }

    private lateinit var iv: SimpleDraweeView
    private lateinit var vCover: View

    /**
     * FrameLayout children are drawn in order, so the overlay added last sits above the border and
     * the image.
     */
    override fun createView(ui: AnkoContext<out ViewGroup>): View = ui.frameLayout {
        onClick {
            RxBus.post(RequireIDCardImageEvent(which))
        }

        backgroundColor = Color.rgb(249, 251, 239)

        // 边框
        imageView(R.mipmap.img_bg_idcard) {
        }.lparams(matchParent, matchParent) {
            margin = 8.dp
        }

        // 显示区域
        iv = simpleDraweeView {
            hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
            hierarchy.fadeDuration = 0
            // This replaces the generic placeholder set just above, so an empty slot shows the
            // sample image for its side.
            hierarchy.setPlaceholderImage(imgs[which], ScalingUtils.ScaleType.CENTER_INSIDE)
            // Width fills the parent and height follows from this ratio, so 428 px wide gives 270
            // px tall.
            aspectRatio = 428f / 270f
        }.lparams(matchParent, wrapContent) {
            margin = 24.dp
        }

        // 遮罩层
        vCover = frameLayout {
            verticalLayout {
                gravity = Gravity.CENTER_HORIZONTAL

                imageView {
                    imageResource = R.mipmap.ic_idcard_camera
                }.lparams(wrapContent, wrapContent)

                textView {
                    textColor = Color.WHITE
                    verticalPadding = 8.dp
                    text = titles[which]
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }.lparams(wrapContent, wrapContent) {
                gravity = Gravity.CENTER
            }
        }

    }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
        horizontalMargin = horizontalPaddingCommon
        verticalMargin = 8.dp
    } }


    override var data: File? = null
        set(value) {
            field = value

            // INVISIBLE rather than GONE keeps the overlay's space, so the slot does not resize.
            vCover.visibility = if (value == null) View.VISIBLE else View.INVISIBLE

            if (value != null) {
                iv.controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(iv.controller)
                        .setUri(UriUtil.getUriForFile(value))
                        .setAutoPlayAnimations(true)
                        .build()
            } else {
                iv.layoutParams?.width
                // A null URI clears the loaded photo, so the sample placeholder shows again.
                iv.controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(iv.controller)
                        .setUri((null as? String))
                        .setAutoPlayAnimations(true)
                        .build()
            }
        }

}

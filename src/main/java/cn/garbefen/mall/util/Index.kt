/*
 * Routes a tapped advertisement to a screen chosen by its type and target string. A TopBanner
 * click is converted to AdvCommon and follows the same path. A null ad does nothing, and so does
 * an ad with no target unless its type is 5.
 */
package cn.garbefen.mall.util

import cn.garbefen.mall.model.AdvCommon
import cn.garbefen.mall.model.TopBanner
import cn.garbefen.mall.ui.activity.BrandDetailActivity
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.ui.activity.BuyVip1Activity
import cn.garbefen.mall.ui.activity.FreeActivity
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.ImageViewerActivity

fun onAdvClick(adv: TopBanner) {
    onAdvClick(AdvCommon(adv.img, adv.type, adv.url))
}

fun onAdvClick(adv: AdvCommon?) {
    if (adv?.type == 5) {
        ImageViewerActivity.start(adv.adv_pic)
    } else if (adv?.adv_pic_url != null) {
        val s = adv.adv_pic_url
        when (adv.type) {
            //跳转商品
            1 -> s.toIntOrNull()?.let { GoodsDetailActivity.start(it) }
            //跳转品牌详情
            2 -> s.toIntOrNull()?.let { BrandDetailActivity.start(it) }
            //打开浏览器
            3 -> BrowserActivity.start(s)
            //无需跳转,直接打开原图
            5 -> ImageViewerActivity.start(adv.adv_pic)
            else -> when {
                // For other types the target string picks the screen. A blank target shows the
                // image, "vipcard" opens the VIP purchase only when UIM.checkUser passes,
                // "app_free_rent" opens the free-rent page, and http links open the browser.
                s.isBlank() -> ImageViewerActivity.start(adv.adv_pic)
                s == "vipcard" -> if (UIM.checkUser()) BuyVip1Activity.start()
                s == "app_free_rent" -> FreeActivity.start()
                s.startsWith("http") -> BrowserActivity.start(s)
                else -> try {
                    GoodsDetailActivity.start(s.toInt())
                } catch (e: Exception) {
                    //非数字则忽略
                }
            }
        }
    }
}

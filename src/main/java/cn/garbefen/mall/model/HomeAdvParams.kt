/*
 * Holds an optional stype string, with the known stype values kept as companion constants.
 */
package cn.garbefen.mall.model

data class HomeAdvParams(
    val stype: String? = null
) {
    companion object {
        const val app_free_rent = "app_free_rent"
        const val app_brand_overseas = "app_brand_overseas"
        private const val app_new_goods = "app_new_goods"
        private const val app_brand_recommend = "app_brand_recommend"
        private const val app_banner = "app_banner"
        private const val app_footer = "app_footer"
        /**
         * Joins the four private constants into one string: "app_banner, app_footer,
         * app_new_goods, app_brand_recommend"; the two public constants are left out.
         */
        const val commonType =
            "$app_banner, $app_footer, $app_new_goods, $app_brand_recommend"
    }
}

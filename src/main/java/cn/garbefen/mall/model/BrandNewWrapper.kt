/*
 * Holds the alphabet letters and the brand groups; toBrandWrapper joins the brands of every group
 * into one flat list for BrandWrapper.
 */
package cn.garbefen.mall.model

data class BrandNewWrapper(
    val alphabet: List<String> = emptyList(),
    val brandlist: List<Brandlist> = emptyList()
) {
    fun toBrandWrapper(): BrandWrapper {
        var list: List<BrandItem> = emptyList()
        brandlist.forEach {
            // Brands are appended in group order, and no groups give an empty list.
            list = list + it.brandlist
        }
        return BrandWrapper(alphabet, list)
    }
}

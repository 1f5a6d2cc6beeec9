/*
 * Declares the single recheckCurrentPage callback for pager adapters to implement.
 */
package cn.garbefen.mall.ui.fragment

interface IPagerAdapter {
    fun recheckCurrentPage()
}

// Stand-in for BottomBar's OnTabSelectListener: told the id of each tab that gets selected.
package com.roughike.bottombar

interface OnTabSelectListener {
    fun onTabSelected(tabId: Int)
}

// Stand-in for BottomBar's TabSelectionInterceptor: asked before a tab changes; true keeps the old tab.
package com.roughike.bottombar

interface TabSelectionInterceptor {
    fun shouldInterceptTabSelection(oldTabId: Int, newTabId: Int): Boolean
}

package cn.garbefen.mall.ui.activity

import android.view.View

import kotlinx.coroutines.experimental.CoroutineScope

/**
 * Click handler for the editor view; it has no action.
 */
internal class MuiCreateViewClick {
    /**
     * Does nothing for any view, null included; the scope is unused.
     */
    suspend operator fun invoke(scope: CoroutineScope, v: View?) {
    }
}

/*
 * Click action that shows a fixed toast message whenever invoked, whatever view was clicked.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.util.ext.toast

import kotlinx.coroutines.experimental.CoroutineScope

class ComingSoonAction : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        ("暂未开放，敬请期待").toast()
    }
}

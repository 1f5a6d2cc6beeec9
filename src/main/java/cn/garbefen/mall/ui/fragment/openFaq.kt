/*
 * Opens the FAQ screen directly, with no user check before starting it.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.FAQActivity

import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.openFaq(view: View?, title: String, extra: String) {
    FAQActivity.start()
}

/*
 * A click handler that starts SettingsActivity when UIM.checkUser() returns true and otherwise
 * just returns Unit.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.SettingsActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

class MeSettingsEntryB {

    operator fun invoke(scope: CoroutineScope, view: View?) = if (UIM.checkUser()) SettingsActivity.start() else Unit
}

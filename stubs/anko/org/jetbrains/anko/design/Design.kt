// Stand-in for Anko (org.jetbrains.anko.design): design-library views.
package org.jetbrains.anko.design

import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * The init blocks here run on plain TabLayout and TextInputLayout, unlike Anko's _TabLayout and
 * _TextInputLayout, which also give children lparams.
 */
inline fun ViewManager.tabLayout(init: TabLayout.() -> Unit = {}): TabLayout = ankoView(::TabLayout, 0, init)
inline fun ViewManager.textInputLayout(init: TextInputLayout.() -> Unit): TextInputLayout = ankoView(::TextInputLayout, 0, init)
inline fun ViewManager.textInputEditText(init: TextInputEditText.() -> Unit): TextInputEditText = ankoView(::TextInputEditText, 0, init)

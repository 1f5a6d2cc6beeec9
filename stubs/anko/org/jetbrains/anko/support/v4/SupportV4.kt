// Stand-in for Anko (org.jetbrains.anko.support.v4): support-v4 views and fragment arguments.
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.ViewManager
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.viewPager(init: ViewPager.() -> Unit): ViewPager = ankoView(::ViewPager, 0, init)

fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T = apply { arguments = bundleOf(*params) }

// Stand-in for Anko (org.jetbrains.anko.internals): helpers the DSL and the app share.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bundleOf

/**
 * Anko's AnkoInternals throws its own AnkoException from noGetter and for an unknown ViewManager
 * in getContext and addView. This stub throws UnsupportedOperationException and
 * IllegalArgumentException instead.
 */
object AnkoInternals {
    /** Getter body of the write-only properties. */
    fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent =
        Intent(ctx, clazz).apply { if (params.isNotEmpty()) putExtras(bundleOf(*params)) }

    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
        if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)

    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is not a ViewGroup or an AnkoContext")
    }

    fun addView(manager: ViewManager, view: View) = when (manager) {
        is ViewGroup -> manager.addView(view)
        is AnkoContext<*> -> manager.addView(view, null)
        else -> throw IllegalArgumentException("$manager is not a ViewGroup or an AnkoContext")
    }
}

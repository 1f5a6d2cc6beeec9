// Stand-in for Anko (org.jetbrains.anko.recyclerview.v7): the RecyclerView DSL.
@file:Suppress("ClassName")

package org.jetbrains.anko.recyclerview.v7

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * This _RecyclerView gives its children no lparams, unlike Anko's.
 */
open class _RecyclerView(ctx: Context) : RecyclerView(ctx)

inline fun ViewManager.recyclerView(init: _RecyclerView.() -> Unit): RecyclerView = ankoView(::_RecyclerView, 0, init)

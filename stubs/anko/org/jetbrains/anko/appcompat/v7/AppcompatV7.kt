// Stand-in for Anko (org.jetbrains.anko.appcompat.v7): the tinted AppCompat image view.
package org.jetbrains.anko.appcompat.v7

import android.support.v7.widget.AppCompatImageView
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.tintedImageView(init: AppCompatImageView.() -> Unit): AppCompatImageView = ankoView(::AppCompatImageView, 0, init)

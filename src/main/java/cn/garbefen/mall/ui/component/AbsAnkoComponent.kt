/*
 * An Anko layout for a ViewGroup parent that carries one nullable item.
 */
package cn.garbefen.mall.ui.component

import android.view.ViewGroup

import org.jetbrains.anko.AnkoComponent

interface AbsAnkoComponent<T> : AnkoComponent<ViewGroup> {
  var data: T?
}

/*
 * Event subclass holding one integer, which; instances are equal when which matches.
 */
package cn.garbefen.mall.model

data class SelectedMainActivityFragmentEvent(val which: Int) : Event()

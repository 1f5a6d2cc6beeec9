/*
 * Runs the given lambda exactly once, inlined into each caller.
 */
package cn.garbefen.mall.ui.fragment

private inline fun onItemClick10(onClickListener: () -> Unit) {
  onClickListener()
}

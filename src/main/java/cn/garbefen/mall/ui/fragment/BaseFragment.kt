/*
 * Gives fragments an act shortcut to the hosting activity, which is null when detached. Exceptions
 * thrown during view teardown are logged rather than propagated.
 */
package cn.garbefen.mall.ui.fragment

import android.support.v4.app.FragmentActivity

import cn.garbefen.mall.util.L

import com.trello.rxlifecycle2.components.support.RxFragment

abstract class BaseFragment : RxFragment() {

    val act: FragmentActivity?
        get() = getActivity()

    override fun onDestroyView() {
        try {
            super.onDestroyView()
        } catch (e: Exception) {
            L.w(e)
        }

    }

}

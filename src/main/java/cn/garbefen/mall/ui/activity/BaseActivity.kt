package cn.garbefen.mall.ui.activity

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * Base of every screen: an activity whose lifecycle Rx streams bind to, like BaseFragment.
 */
abstract class BaseActivity : RxAppCompatActivity() {

    val act: BaseActivity
        get() = this
}

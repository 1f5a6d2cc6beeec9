package cn.garbefen.mall.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.User
import cn.garbefen.mall.ui.activity.LoginActivity
import cn.garbefen.mall.ui.activity.OrdersActivity
import cn.garbefen.mall.ui.activity.UserInfoEditorActivity
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.queryAllAsFlowable
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.unpack
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

class MeFragmentBak : BaseFragment() {

    companion object {
        fun newInstance(): MeFragmentBak = MeFragmentBak()
    }

    private val ui = MeFragmentUI()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back from the activity to the fragment's context to the global one, so the view is
        // always built with a non-null context.
        return ui.createView(AnkoContext.Companion.create(act ?: context ?: globalContext, this, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Refresh the UI whenever the locally stored user changes
        User().queryAllAsFlowable()
                .bindToLifecycle(this)
                .subscribeSilent { ui.refresh() }

        if (UIM.isLoggedIn()) {
            // The request runs on the IO scheduler and its result is handled on the main thread.
            // The lifecycle binding drops it if the fragment goes away first.
            Apis.api.getUserInfo(UIM.uid)
                    .subscribeOn(Schedulers.io())
                    .unpack()
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this)
                    .subscribeSilent { UIM.updateUser(it) }
        }
    }

    fun editUserInfo() {
        if (UIM.isLoggedIn()) {
            UserInfoEditorActivity.start()
        } else {
            toLogin()
        }
    }

    fun toLogin() {
        LoginActivity.start()
    }

    /**
     * Guests are sent to login instead; index is passed to the orders screen unchanged.
     */
    fun toOrder(index: Int) {
        if (UIM.isLoggedIn()) {
            OrdersActivity.start(index)
        } else {
            toLogin()
        }
    }

    inner class MeFragmentUI : AnkoComponent<MeFragmentBak> {

        private lateinit var ivHeadImg: SimpleDraweeView
        private lateinit var tvNickname: TextView
        private lateinit var tvSign: TextView
        private lateinit var formGuest: View
        private lateinit var formLoggedIn: View

        /**
         * The views are lateinit, so calling this before they are assigned throws.
         */
        fun refresh() {
            when (UIM.isLoggedIn()) {
                true -> {
                    formGuest.visibility = View.GONE
                    formLoggedIn.visibility = View.VISIBLE
                }
                else -> {
                    formGuest.visibility = View.VISIBLE
                    formLoggedIn.visibility = View.GONE
                }
            }
            // With no stored user, the form visibility still switches, but the old avatar and
            // texts stay.
            UIM.user?.let {
                // The avatar is decoded at a 70dp square.
                ivHeadImg.setImageUrlWithResizing(it.avatar, ResizeOptions.forSquareSize(70.dp))
                tvNickname.text = it.nickname
                tvSign.text = it.sign
            }
        }
    }

}

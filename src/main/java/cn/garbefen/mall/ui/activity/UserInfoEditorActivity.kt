/*
 * Edits the profile: avatar, nickname, sex and signature. MUI builds one row per field and fills
 * them from UIM.user. Row taps and the title-bar save go to handler objects built with both the
 * context and MUI. onActivityResult stores a picked image in MUI.avatar, which also shows it.
 * submit rebuilds every field from what the views show and uploads a new avatar if there is one.
 * It then sends EditUserInfoParams, passes the reply through SubmitResultLogger and
 * SubmitUserInfoFetcher, and stores the unpacked result with UIM.login.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.EditUserInfoData
import cn.garbefen.mall.model.EditUserInfoParams
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.bps
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.simpleDraweeView
import cn.garbefen.mall.util.ext.titleBar
import cn.garbefen.mall.util.ext.toPart
import cn.garbefen.mall.util.ext.unpack

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The profile: avatar, nickname, sex and signature, saved together from the title bar.
 */
class UserInfoEditorActivity : BaseActivity() {
    /**
     * Starts from globalContext with newTask, so no calling Activity is needed.
     */
    companion object {
        fun start() {
            val context = globalContext
            context.startActivity(context.intentFor<UserInfoEditorActivity>().newTask())
        }
    }

    /**
     * The views in MUI are lateinit and exist only after setContentView in onCreate.
     */
    private val ui = MUI()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
    }

    /**
     * Public so the click handlers, which receive this MUI, can reach its views and setters.
     */
    class MUI : AnkoComponent<UserInfoEditorActivity> {
        /**
         * submit reads the saved values back from these views, not from UIM.user.
         */
        lateinit var iv: SimpleDraweeView
        lateinit var tvNickname: TextView
        lateinit var tvSex: TextView
        lateinit var tvSlogan: TextView

        /** Sex labels; the index is the member_sex code (2 male). */
        val list = listOf("保密", "女", "男")

        /** The picked avatar, uploaded on submit. */
        var avatar: File? = null
            set(value) {
                field = value
                // A null avatar leaves the current image in the view, since only a non-null file
                // replaces it.
                if (value != null) iv.setImageURI(Uri.fromFile(value))
            }

        fun setNickname(s: String) {
            tvNickname.text = s
        }

        /**
         * An out-of-range code falls back to the first label, so setSex(-1) or setSex(3) shows
         * list[0].
         */
        fun setSex(i: Int) {
            tvSex.text = list.getOrElse(i) { list[0] }
        }

        fun setSign(s: String) {
            tvSlogan.text = s
        }

        override fun createView(ui: AnkoContext<UserInfoEditorActivity>) = with(ui) {
            // Inside with(ui), this is the AnkoContext, so the component is captured here for the
            // handlers.
            val mui = this@MUI
            verticalLayout {
                // The save action in the title bar goes through SubmitClickListener.
                titleBar(owner, "个人资料", "保存", SubmitClickListener(ui, mui))
                row("头像") {
                    iv = simpleDraweeView {
                        hierarchy.setPlaceholderImage(R.mipmap.img_default_headimg, ScalingUtils.ScaleType.CENTER_CROP)
                    }.lparams(48.dp, 48.dp)
                }.onClick(HeadImgClickHandler(ui, mui))
                // value() adds a grey text view after the label, and the row keeps it as that
                // field's display.
                row("昵称") { tvNickname = value() }.onClick(NicknameEditHandler(ui, mui))
                row("性别") { tvSex = value() }.onClick(SexSelectHandler(ui, mui))
                row("个人签名") { tvSlogan = value() }.onClick(SignEditHandler(ui, mui))
                // With no cached user, every row stays blank. An empty sex label then maps to -1
                // in submit.
                UIM.user?.let {
                    // The current avatar is loaded from its stored address. A picked file later
                    // replaces the preview.
                    iv.setImageURI(it.avatar)
                    setNickname(it.nickname ?: "")
                    setSex(it.sex)
                    setSign(it.sign ?: "")
                }
            }
        }

        /**
         * The label has weight 1, so whatever init adds sits at the far end of the row.
         */
        private fun _LinearLayout.row(label: String, init: _LinearLayout.() -> Unit) = linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            backgroundResource = R.drawable.bg_ripple_fff
            horizontalPadding = horizontalPaddingCommon
            verticalPadding = 12.dp
            textView(label) { textColor = c33 }.lparams(0, wrapContent, 1f)
            init()
        }.lparams(matchParent, wrapContent)

        private fun _LinearLayout.value() = textView { textColor = c99 }
    }

    /**
     * The request code 0 is not checked in onActivityResult, which accepts any successful result.
     */
    fun headImg() = pickImage(0)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result without a uri sets avatar to null, so submit keeps the existing
        // avatar.
        if (resultCode == Activity.RESULT_OK) ui.avatar = pickedImage(data)
    }

    /**
     * Every field is sent, changed or not, taken from what the views currently show.
     */
    fun submit() {
        val user = UIM.user
        val nickname = ui.tvNickname.text.toString()
        // Maps the shown label back to its index. The third label gives 2, and a label not in list
        // gives -1.
        val sex = ui.list.indexOf(ui.tvSex.text.toString())
        // An empty signature is sent as null rather than as an empty string.
        val sign = ui.tvSlogan.text.toString().takeIf { it.isNotEmpty() }
        // A new avatar is uploaded first; otherwise the current one is kept.
        (ui.avatar?.let { f -> Apis.api.uploadImage(f.toPart("file")).map { unpack(it).ossurl } }
                ?: Observable.just(user?.avatar ?: ""))
                .flatMap {
                    // An empty avatar address becomes null. name comes from the cached user and is
                    // null without one.
                    Apis.api.editUserInfo(EditUserInfoParams(UIM.uid,
                            EditUserInfoData(sex, user?.name, nickname, sign, it.takeIf { it.isNotEmpty() })))
                }
                .doOnNext(SubmitResultLogger)
                .map { unpack(it) }
                .flatMap(SubmitUserInfoFetcher)
                .map { unpack(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bps(this) {
                    // Stores the user returned after the edit as the signed-in one.
                    UIM.login(it)
                    // Closes only after a successful save and store.
                    finish()
                }
    }
}

/*
 * Collects a real name, an ID number and three photos, and submits them for certification. Each
 * IDCardImageHolderUI slot's index doubles as the request code for the image picker.
 * onActivityResult uses that code to put the copied file back into the matching slot. submit
 * checks the two text fields and the three slots in order. It uploads the photos one after another
 * and passes their three addresses to certify. It then fetches the user info again and stores it,
 * opening MainActivity first when started by startInRegister.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.RequireIDCardImageEvent
import cn.garbefen.mall.ui.component.IDCardImageHolderUI
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.bps
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.titleBar
import cn.garbefen.mall.util.ext.toPart
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Asks the system picker for one image; it comes back to onActivityResult under requestCode.
 */
internal fun Activity.pickImage(requestCode: Int) =
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)

/**
 * Copies the picked image into the cache, since the upload and the preview read a File.
 */
internal fun Activity.pickedImage(data: Intent?): File? = data?.data?.let { uri ->
    File.createTempFile("pick", ".jpg", cacheDir).also { f ->
        contentResolver.openInputStream(uri)!!.use { i -> f.outputStream().use { i.copyTo(it) } }
    }
}

/**
 * Real-name certification: name, ID number and the three photos (hand-held, front, back).
 */
class UploadIDCardActivity : BaseActivity() {
    /**
     * Both launchers use globalContext with newTask, so neither needs a calling Activity.
     */
    companion object {
        fun start() {
            val context = globalContext
            context.startActivity(context.intentFor<UploadIDCardActivity>().newTask())
        }

        /** Right after registering: once done, the main screen opens. */
        fun startInRegister() {
            val context = globalContext
            // The "register" extra is checked in submit's success handler to open MainActivity
            // after certification.
            context.startActivity(context.intentFor<UploadIDCardActivity>("register" to true).newTask())
        }
    }

    /**
     * The holders exist from construction, but the text fields are lateinit and usable only after
     * setContentView.
     */
    private val ui = MUI()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the bus subscription, so a picker result always finds its
        // holders.
        ui.setContentView(this)
        // A tapped photo slot asks for its image; its index is the request code.
        RxBus.register<RequireIDCardImageEvent>()
                .bindToLifecycle(this)
                .subscribeSilent { pickImage(it.which) }
    }

    /**
     * Request codes outside 0 to 2 are ignored, and a cancelled pick leaves the slot as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode in ui.holders.indices) {
            // pickedImage returns null when the result carries no uri, and that null is stored,
            // emptying the slot.
            ui.holders[requestCode].data = pickedImage(data)
        }
    }

    private class MUI : AnkoComponent<UploadIDCardActivity> {
        lateinit var etName: EditText
        lateinit var etIdCard: EditText
        /**
         * Each holder gets its index 0, 1 or 2. The same index is its request code and its
         * position in titles.
         */
        val holders = List(3) { IDCardImageHolderUI(it) }

        override fun createView(ui: AnkoContext<UploadIDCardActivity>) = with(ui) {
            verticalLayout {
                titleBar(owner, "实名认证")
                scrollView {
                    verticalLayout {
                        etName = editText {
                            hint = "请输入真实姓名"
                            setSingleLine()
                        }.lparams(matchParent, wrapContent) {
                            horizontalMargin = horizontalPaddingCommon
                        }
                        etIdCard = editText {
                            hint = "请输入身份证号码"
                            setSingleLine()
                        }.lparams(matchParent, wrapContent) {
                            horizontalMargin = horizontalPaddingCommon
                        }
                        // createDelegate adds each holder's view into this vertical layout,
                        // between the ID field and the submit button.
                        holders.forEach { it.createView(AnkoContext.createDelegate(this)) }
                        textView("提交") {
                            gravity = Gravity.CENTER
                            verticalPadding = 12.dp
                            textColor = Color.WHITE
                            backgroundResource = R.drawable.bg_btn_accent_selector
                            onClick { owner.submit() }
                        }.lparams(matchParent, wrapContent) {
                            horizontalMargin = horizontalPaddingCommon
                            verticalMargin = 24.dp
                        }
                    }
                }.lparams(matchParent, 0, 1f)
            }
        }
    }

    /**
     * Checks happen in order: name, then ID number, then photos. Only the first failing one is
     * reported.
     */
    fun submit() {
        val name = ui.etName.text.toString()
        val idcard = ui.etIdCard.text.toString()
        if (name.isEmpty()) {
            toast("请输入真实姓名")
            return
        }
        if (idcard.isEmpty()) {
            toast("请输入身份证号码")
            return
        }
        // files keeps holder order. concatMap below uploads one file at a time in that order, so
        // it[0], it[1] and it[2] in certify match holders 0, 1 and 2.
        val files = ui.holders.map { it.data }
        // indexOf finds the first empty slot. With only the second photo missing, it is 1, and the
        // prompt names titles[1].
        val missing = files.indexOf(null)
        if (missing >= 0) {
            // Returns before any upload, so no photo is sent unless all three are present.
            toast("请上传" + IDCardImageHolderUI.titles[missing])
            return
        }
        // Each photo is uploaded in turn; the certification call takes their addresses.
        Observable.fromIterable(files.filterNotNull())
                .concatMap { f -> Apis.api.uploadImage(f.toPart("file")).map { unpack(it).ossurl } }
                .toList()
                .flatMapObservable { Apis.api.certify(UIM.uid, name, idcard, it[0], it[1], it[2]) }
                .map { unpack(it) }
                .flatMap { Apis.api.getUserInfo(UIM.uid) }
                .map { unpack(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bps(this) {
                    // Stores the new certification state, name and number.
                    UIM.login(it)
                    // A plain start() has no extra, so it only finishes back to the previous
                    // screen.
                    if (intent.getBooleanExtra("register", false)) MainActivity.start()
                    // Called in both cases, after the refreshed user has been stored.
                    finish()
                }
    }
}

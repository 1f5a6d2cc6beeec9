/*
 * Drives the account screens end to end against the stub server: captcha login, registering a new
 * phone and certifying it, editing the nickname, commenting an order, and a WeChat pay answer that
 * reports a cancelled payment. Each step finds a field by its hint or a view by its shown text,
 * taps it, and then waits through settle so the app's Rx work and main looper finish before
 * anything is asserted. Screens are reached in order through next, which opens whatever activity
 * the previous step asked to start. The checks read toasts, the UIM session and the stub server's
 * store.
 */
package cn.garbefen.mall

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.garbefen.mall.model.PaymentResultEvent
import cn.garbefen.mall.model.RefreshOrdersEvent
import cn.garbefen.mall.ui.activity.CertStateActivity
import cn.garbefen.mall.ui.activity.CommentActivity
import cn.garbefen.mall.ui.activity.LoginActivity
import cn.garbefen.mall.ui.activity.MainActivity
import cn.garbefen.mall.ui.activity.OrdersActivity
import cn.garbefen.mall.ui.activity.RechargeActivity
import cn.garbefen.mall.ui.activity.ResetPasswordActivity
import cn.garbefen.mall.ui.activity.UploadIDCardActivity
import cn.garbefen.mall.ui.activity.UserInfoEditorActivity
import cn.garbefen.mall.ui.fragment.MeFragment
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.wxapi.WXPayEntryActivity
import android.support.v7.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class AccountTest : AppTest() {

    /**
     * Read again on every use, so it is always the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Clicks the nearest view at or above [v] that handles clicks, then lets the work finish. */
    private fun tap(v: View?, ms: Long = 1500) {
        // A null view fails here with an AssertionError, so a missing text is reported at the tap.
        var x: View = v ?: throw AssertionError("no such view")
        // Walks up to the nearest clickable parent, since a label is often inside the row that
        // holds the listener. A view with no clickable parent reaches the window root, whose
        // parent is not a View, so the cast throws there.
        while (!x.hasOnClickListeners()) x = x.parent as View
        x.performClick()
        settle(ms)
    }

    /**
     * Searches the whole window for the first view showing exactly this text.
     */
    private fun tap(a: Activity, text: String, ms: Long = 1500) = tap(find(a.window.decorView, text), ms)

    /**
     * The hint must match exactly; first throws when no EditText has it.
     */
    private fun field(v: View, hint: String): EditText = all(v, EditText::class.java).first { it.hint?.toString() == hint }

    private fun type(a: Activity, hint: String, s: String) = field(a.window.decorView, hint).setText(s)

    /**
     * Unless a screen is passed in, each call opens a new MainActivity. It taps the bottom-bar tab
     * with the given label. It returns the MeFragment's view if that fragment exists, otherwise
     * the whole window, so callers on other tabs still get a root to search.
     */
    private fun main(tab: String, main: MainActivity = open(Intent(app, MainActivity::class.java))): Pair<MainActivity, View> {
        tap(find(main.findViewById(R.id.bottomBar), tab))
        return main to (main.supportFragmentManager.fragments.firstOrNull { it is MeFragment }?.view ?: main.window.decorView)
    }

    /** Answers the system picker that [a] opened with a small PNG from the cache. */
    private fun pick(a: Activity, name: String) {
        // One file per label in the cache dir, written again on each call.
        val f = File(a.cacheDir, "$name.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0))
        }
        // Takes the activity-for-result request the tap left pending. Checking ACTION_GET_CONTENT
        // shows the tap opened a content picker and not some other screen.
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Hands back a file Uri with RESULT_OK, as a picker would.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        settle(200)
    }

    @Test
    fun theShopTabAsksForALoginThatTakesOnlyTheCaptchaTheServerIssued() {
        // The shop tab needs a login: the pager stays on item 0 and a login screen is started.
        val (main, _) = main("专柜")
        assertEquals(0, main.findViewById<android.support.v4.view.ViewPager>(R.id.vp_main).currentItem)
        val login = next<LoginActivity>()
        // Tapping with empty fields shows the validation order: the phone number first, then the
        // captcha.
        tap(login, "获取验证码")
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        type(login, "请输入手机号", "13800000000")
        tap(login, "登录")
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        tap(login, "获取验证码")
        // Only non-null after the send request above, because the server stores a code per number
        // only when it issues one.
        val captcha = server.captchaOf("13800000000")!!
        // This is always a wrong code: if the issued code is "0000" the test types "1111",
        // otherwise it types "0000".
        type(login, "请输入验证码", if (captcha == "0000") "1111" else "0000")
        tap(login, "登录")
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertTrue(UIM.user == null && !login.isFinishing)

        type(login, "请输入验证码", captcha)
        tap(login, "登录")
        assertEquals("13800000000", UIM.user?.phone)
        assertTrue(login.isFinishing)
    }

    @Test
    fun aNewPhoneRegistersThenCertifiesAndMeShowsTheCertificationWaiting() {
        // This number is not seeded, so after a captcha login the app moves on to setting a
        // password, with the phone passed as an extra.
        LoginActivity.start()
        val login = next<LoginActivity>()
        type(login, "请输入手机号", "13912345678")
        tap(login, "获取验证码")
        type(login, "请输入验证码", server.captchaOf("13912345678")!!)
        tap(login, "登录")
        val reset = next<ResetPasswordActivity>()
        assertEquals("13912345678", reset.intent.getStringExtra("phone"))
        type(reset, "密码", "secret1")
        tap(reset, "完成")
        val upload = next<UploadIDCardActivity>()
        assertEquals("13912345678", UIM.user?.phone)
        type(upload, "请输入真实姓名", "王小明")
        type(upload, "请输入身份证号码", "11010519491231002X")
        // Fills two of the three photo slots, each tap followed by its picker answer, so
        // submitting reports the missing back photo.
        listOf("手持身份证照片", "身份证正面照").forEach { tap(upload, it, 300); pick(upload, it) }
        tap(upload, "提交")
        assertEquals("请上传身份证反面照", ShadowToast.getTextOfLatestToast())
        tap(upload, "身份证反面照", 300)
        pick(upload, "back")
        // Waits longer because the submit uploads the three images before it finishes.
        tap(upload, "提交", 3000)
        assertTrue(upload.isFinishing)
        assertEquals(1, UIM.certificationState)
        assertEquals("11010519491231002X", UIM.idcard)

        // next is inferred as MainActivity from main's parameter; it opens the main screen started
        // after the upload finished.
        val (_, me) = main("我的", next())
        tap(find(me, "实名认证"))
        val state = next<CertStateActivity>()
        assertTrue(texts(state).containsAll(listOf("待审核", "王小明", "11010519491231002X")))
    }

    @Test
    fun theProfileEditorSavesANewNicknameThatTheMeHeaderShows() {
        logIn()
        val (_, me) = main("我的")
        val old = UIM.user!!.nickname!!
        // The header is reached through the current nickname's text, and the avatar is the
        // SimpleDraweeView among its children.
        val header = find(me, old)!!.parent as ViewGroup
        tap((0 until header.childCount).map(header::getChildAt).first { it is SimpleDraweeView })
        val editor = next<UserInfoEditorActivity>()
        tap(editor, "昵称", 500)
        // The nickname is edited in a MaterialDialog with an input field, which is filled and
        // confirmed directly.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.inputEditText!!.setText("新昵称")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        settle(300)
        tap(editor, "保存", 3000)
        assertTrue(editor.isFinishing)
        // Gives the me header time to rebind after the editor closes.
        settle(500)
        assertTrue(texts(me).contains("新昵称"))
        assertEquals("新昵称", UIM.user?.nickname)
    }

    @Test
    fun anOrderWaitingForItsCommentIsCommentedOnceTheTextIsGiven() {
        logIn()
        val (_, me) = main("我的")
        tap(find(me, "我的订单"))
        val orders = next<OrdersActivity>()
        settle(1000)
        // Takes the orders page whose argument "i" is 0, and the first RecyclerView in its view.
        val rv = orders.supportFragmentManager.fragments.first { it.arguments?.getInt("i") == 0 }.view!!.let { v -> views(v).first { it is RecyclerView } } as RecyclerView
        assertTrue(rv.adapter!!.itemCount > 2)
        // The carousel lays out the cards near the current one: it turns to the order awaiting its comment.
        for (i in 0 until rv.adapter!!.itemCount) if (find(rv, "立即评价") == null) { rv.scrollToPosition(i); settle(200) }
        tap(find(rv, "立即评价"))
        val comment = next<CommentActivity>()
        // Subscribed before submitting, so the refresh event posted on success is recorded.
        val refreshed = RxBus.subject.ofType(RefreshOrdersEvent::class.java).test()
        tap(comment, "提交")
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast())
        type(comment, "请输入评价内容", "很合身")
        tap(comment, "提交", 3000)
        assertTrue(comment.isFinishing)
        refreshed.assertValueCount(1)
        // The stub server moves commented order 5 to state 7.
        val order = server.store.getAsJsonArray("orders").map { it.asJsonObject }.first { it["order_id"].asInt == 5 }
        assertEquals(7, order["state"].asInt)
    }

    @Test
    fun weChatAnsweringUnpaidLeavesTheRechargeWaitingWithAFailedPayment() {
        logIn()
        RechargeActivity.start()
        val recharge = next<RechargeActivity>()
        type(recharge, "请输入充值金额", "100")
        tap(recharge, "微信支付", 300)
        // Subscribed before confirming, so the event WXPayEntryActivity posts is recorded.
        val results = RxBus.subject.ofType(PaymentResultEvent::class.java).test()
        tap(recharge, "确认充值")

        // WeChat answers through the SDK's own message channel, to the entry screen it names.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp?appid=wx-stub-app"
            bundle = Bundle().apply {
                PayResp().apply { errCode = -2; errStr = "用户取消" }.toBundle(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
        })
        // The entry screen finishes in onCreate, right after handing the answer on.
        val entry = next<WXPayEntryActivity>()
        assertTrue(entry.isFinishing)
        assertEquals(listOf(false), results.values().map { it.success })
        // A failed payment leaves the recharge screen open and starts no other screen.
        assertFalse(recharge.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

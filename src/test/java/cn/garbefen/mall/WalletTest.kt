/*
 * Drives the wallet screens (balance, recharge, withdrawal with a new bank card, deposit and its
 * refund, VIP card, points, deposit-free application) against the stub server, checking both
 * screen texts and the records left in `server.store`. `me` logs in and opens the Me tab, and
 * `wallet` goes on through the wallet screen to one of its rows. Each action goes through `tap`,
 * which clicks and then waits 600 ms, so toasts and new screens can be checked at once.
 */
package cn.garbefen.mall

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import cn.garbefen.mall.model.AdvCommon
import cn.garbefen.mall.model.CardModel
import cn.garbefen.mall.ui.activity.*
import cn.garbefen.mall.ui.component.BankItemUI
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.onAdvClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class WalletTest : AppTest() {

    /**
     * Walks up from `v` to the first ancestor with a click listener. `as?` ends the sequence at
     * the first non-View parent, and `first` then throws if none was found.
     */
    private fun tap(v: View) { generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick(); settle(600) }
    /**
     * A missing text fails with the screen's texts in the message, not with a null pointer.
     */
    private fun tap(a: Activity, text: String) = tap(find(a.window.decorView, text) ?: throw AssertionError("no $text in ${texts(a)}"))
    private fun edits(a: Activity) = views(a.window.decorView).filterIsInstance<EditText>()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun store(name: String) = server.store.getAsJsonArray(name).map { it.asJsonObject }

    /** The Me tab of the main screen, logged in as [phone]. */
    private fun me(phone: String = "13800000000"): MainActivity {
        logIn(phone)
        val main = open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        tap(main, "我的")
        return main
    }

    private fun wallet(row: String): Activity {
        tap(me(), "我的钱包")
        tap(next<WalletActivity>(), row)
        // Takes whatever screen the row started, then gives it time to load.
        return next<Activity>().also { settle(1000) }
    }

    @Test
    fun theBalanceShowsItsAmountsAndItsLog() {
        val balance = wallet("我的余额")
        // Skips the first three texts. The balance and the available amount are both 500.00, and
        // 120.00 has been used.
        assertEquals(listOf("500.00 元", "已使用", "120.00 元", "", "可提现", "500.00 元", "申请提现"), texts(balance).drop(3))
        tap(balance, "明细 >>")
        val log = next<BalanceUsedActivity>()
        assertTrue(settle { texts(log).containsAll(listOf("订单支付", "-120.00 元", "充值", "+620.00 元")) })
    }

    @Test
    fun rechargeChecksTheAmountThenAlipayAndWeChatLeaveItUnpaid() {
        val recharge = wallet("立即充值")
        assertTrue("500.00 元" in texts(recharge))
        tap(recharge, "确认充值")
        assertEquals("请输入金额", toast())
        // From here, each payment goes through with 50 entered.
        edits(recharge)[0].setText("50")
        tap(recharge, "支付宝支付"); tap(recharge, "确认充值")
        assertTrue(settle { toast() == "未支付：此版本不接入支付宝" })
        tap(recharge, "微信支付"); tap(recharge, "确认充值")
        // Each pay button leaves a recharge record (two here, both 50) and none is marked paid.
        assertTrue(settle { store("recharges").size == 2 })
        settle(500)
        assertEquals(listOf(50, 50), store("recharges").map { it["amount"].asInt })
        assertFalse(store("recharges").any { it["paid"].asBoolean })
        assertFalse(recharge.isFinishing)
    }

    @Test
    fun withdrawTakesANewBankCardAndRefusesTooMuch() {
        val encash = wallet("立即提现")
        val submit = "申请提现（7个工作日内到账）"
        tap(encash, submit)
        assertEquals("请选择银行卡", toast())
        tap(encash, "选择银行卡")
        val card = next<CardInfoEditorActivity>().also { settle(1000) }
        tap(card, "确定")
        assertEquals("请选择银行", toast())
        tap(card, "卡类型")
        val sheet = ShadowDialog.getLatestDialog()
        val banks = views(sheet.window!!.decorView).filterIsInstance<RecyclerView>().first()
        assertEquals(3, banks.adapter!!.itemCount)
        // Row 1 of the three banks is the one shown as 建设银行. It is saved as `cart_code` "2".
        tap(banks.getChildAt(1))
        assertTrue(settle { !sheet.isShowing && "建设银行" in texts(card) })
        edits(card).zip(listOf("6222000011112222", "张三", "1380000")).forEach { (e, s) -> e.setText(s) }
        tap(card, "确定")
        // A seven-digit phone number is refused.
        assertEquals("请正确输入银行卡预留手机号", toast())
        edits(card)[2].setText("13800000000")
        tap(card, "确定")
        assertTrue(card.isFinishing)
        assertTrue(settle { texts(encash).containsAll(listOf("张三", "6222000011112222")) })
        tap(encash, submit)
        assertEquals("请输入金额", toast())
        // 500.01 is one cent over the 500.00 that can be withdrawn.
        edits(encash)[0].setText("500.01")
        tap(encash, submit)
        assertEquals("超出可提现金额", toast())
        // The button for withdrawing everything fills in exactly the withdrawable amount.
        tap(encash, "全部提现")
        assertEquals("500.00", edits(encash)[0].text.toString())
        edits(encash)[0].setText("100")
        tap(encash, submit)
        assertTrue(settle { encash.isFinishing })
        assertEquals("申请提交成功", toast())
        assertEquals(listOf("100.00", "2", "6222000011112222", "张三", "13800000000"),
                store("withdrawals").single().let { w -> listOf("money", "cart_code", "bank_no", "bank_user", "bank_mobile").map { w[it].asString } })
    }

    @Test
    fun aBanksCardImageIsAskedForAtHalfTheScreenWideAndItsRatioHigh() {
        val w = UiUtils.screenWidth() / 2
        // The expected height is the width divided by the constant, truncated. On a 720 px screen,
        // w is 360 and 360 / 5.4651165 ≈ 65.87, so the size asked for is "360x65".
        assertEquals("${w}x${(w / 5.4651165f).toInt()}", imageSizeAskedBy(BankItemUI(), CardModel(2, "http://img/bank.png", "建设银行")))
    }

    @Test
    @Config(qualifiers = "h4000dp")
    fun theDepositShowsItsSumsAndItsOrdersAndARefundIsRequested() {
        val deposit = wallet("我的押金")
        assertEquals(listOf("2050.00 元", "可用押金", "200.00 元", "", "冻结押金", "1750.00 元"), texts(deposit).subList(3, 9))
        tap(deposit, "退押金 >>")
        val list = next<DepositListActivity>()
        assertTrue(settle { texts(list).count { it.startsWith("订单编号") } == 5 })
        // Of the five orders, only one offers a refund request.
        assertEquals(listOf("申请退款"), texts(list).filter { it in setOf("申请退款", "审核中", "已退款") })
        tap(list, "申请退款")
        assertTrue(settle { "审核中" in texts(list) })
        // Requesting the refund marks exactly that one order `applying`.
        assertEquals(listOf("applying"), store("orders").mapNotNull { it["refund"]?.asString })
    }

    @Test
    fun theVipCardIsOrderedUnpaidByAlipayOrWeChat() {
        logIn()
        // A footer ad with type 4 and target `vipcard` opens the VIP purchase screen.
        onAdvClick(AdvCommon("footer", 4, "vipcard"))
        val vip = next<BuyVip1Activity>()
        tap(vip, "支付宝支付"); tap(vip, "立即购买")
        assertTrue(settle { toast() == "未支付：此版本不接入支付宝" })
        tap(vip, "微信支付"); tap(vip, "立即购买")
        assertTrue(settle { store("vip_orders").size == 2 })
        assertFalse(store("vip_orders").any { it["paid"].asBoolean })
        // A user with no `vip` field counts as 0, which is not VIP.
        assertEquals(0, store("users")[0]["vip"]?.asInt ?: 0)
    }

    @Test
    fun pointsShowTheSumAndTheLog() {
        tap(me(), "我的积分")
        val points = next<PointActivity>()
        assertTrue(settle { texts(points).containsAll(listOf("当前积分", "120", "+20", "+100")) })
    }

    @Test
    fun theDepositFreeApplicationFollowsTheCertificationState() {
        val main = me()
        tap(main, "免押申请")
        val apply = next<RequireFreeActivity>()
        tap(apply, "立即申请")
        val notify = ShadowDialog.getLatestDialog()
        assertEquals(listOf("免押申请已提交，请等待审核", "我知道了"), texts(notify.window!!.decorView).filter { it.isNotEmpty() })
        tap(find(notify.window!!.decorView, "我知道了")!!)
        assertTrue(apply.isFinishing)
        // Applying sets the user's certification state to 11. The next visit to the application
        // screen then shows it as submitted.
        assertTrue(settle { UIM.certificationState == 11 })
        tap(main, "免押申请")
        assertTrue("免押申请已提交" in texts(next<RequireFreeActivity>()))

        // Setting state 13 with a review message makes the screen show the refusal, the reason and
        // a button to apply again.
        store("users")[0].apply { addProperty("certification_state", 13); addProperty("review_msg", "照片不清晰") }
        tap(me(), "免押申请")
        assertTrue(texts(next<RequireFreeActivity>()).containsAll(listOf("免押特权申请未通过", "照片不清晰", "重新申请")))

        // The second stub user is not certified, so applying leads to the ID card upload instead.
        tap(me("13900000000"), "免押申请")
        val uncertified = next<RequireFreeActivity>()
        tap(uncertified, "立即申请")
        tap(find(ShadowDialog.getLatestDialog().window!!.decorView, "去认证")!!)
        next<UploadIDCardActivity>()
    }
}

/*
 * Tests the address list and the address editor against the addresses and areas in the stub
 * server's store: setting a default, deleting with and without confirming, the editor's field
 * checks, the three-level area picker, adding and editing, and an area load that fails. Each tap
 * waits 600 ms, and list changes are waited for through settle conditions on the shown texts. The
 * store is read back after each action to check what the server kept.
 */
package cn.garbefen.mall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.garbefen.mall.model.Area
import cn.garbefen.mall.ui.activity.AddressEditorActivity
import cn.garbefen.mall.ui.activity.AddressesActivity
import cn.garbefen.mall.ui.activity.MainActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A tall screen, so every address row is laid out and its texts can be found without scrolling.
 */
@Config(qualifiers = "h2000dp")
class AddressesTest : AppTest() {

    /**
     * The safe cast stops the walk at the window root; if no view up to there is clickable, first
     * throws NoSuchElementException.
     */
    private fun tap(v: View) { generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick(); settle(600) }
    /**
     * i chooses among equal texts in layout order, so 1 is the button on the second row.
     */
    private fun tap(a: Activity, text: String, i: Int = 0) = tap(views(a.window.decorView).filter { it is TextView && it.text.toString() == text }[i])
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    private fun pick(text: String) = tap(find(dialog().view, text)!!)
    /**
     * Read fresh on each call, so it shows what the server holds at that moment.
     */
    private fun addresses() = server.store.getAsJsonArray("addresses").map { it.asJsonObject }

    private fun list(): AddressesActivity {
        logIn()
        val main = open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        tap(main, "我的")
        tap(main, "我的地址")
        // Waits until the second seeded address shows, so the list has loaded.
        return next<AddressesActivity>().also { a -> settle { "科技园路8号" in texts(a) } }
    }

    @Test
    fun theListSetsTheDefaultAndDeletesEachAfterItsConfirm() {
        val a = list()
        // Skips the first two texts of the window. The first row shows its buttons after the
        // address, and the phone numbers come masked.
        assertEquals(listOf("张三", "138****0000", "浙江省 杭州市 西湖区", "文三路100号", "默认", "删除", "编辑",
                "张三", "138****0001", "广东省 深圳市 南山区", "科技园路8号"), texts(a).drop(2).take(11))
        tap(a, "默认", 1)
        assertEquals("设置为默认地址？", dialog().contentView!!.text.toString())
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        // Once the second address is the default it moves to the top, so its street is at index 5.
        assertTrue(settle { texts(a)[5] == "科技园路8号" })
        tap(a, "删除", 1)
        // NEGATIVE dismisses the confirm dialog, so both addresses stay in the store.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick()
        settle(500)
        assertEquals(2, addresses().size)
        tap(a, "删除", 1)
        assertEquals("删除地址？", dialog().contentView!!.text.toString())
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(settle { "文三路100号" !in texts(a) })
        // Only address 2 remains after the confirmed delete.
        assertEquals(listOf(2), addresses().map { it["address_id"].asInt })
    }

    @Test
    fun theAreaPickerShowsAFailedLoad() {
        val a = list()
        tap(a, "+ 新增收货地址")
        val editor = next<AddressEditorActivity>()
        // The cached areas are cleared so the picker has to ask the server. Storing a number in
        // place of the areas makes that request fail.
        Realm.getDefaultInstance().executeTransaction { it.delete(Area::class.java) }
        server.store.addProperty("areas", 0) // the server can't read its areas: the request fails
        tap(editor, "所在地区")
        assertTrue(settle { ShadowToast.getTextOfLatestToast()?.startsWith("服务器错误") == true })
    }

    @Test
    fun theEditorChecksItsFieldsInOrderPicksTheAreaAndAddsOrEdits() {
        val a = list()
        tap(a, "+ 新增收货地址")
        val editor = next<AddressEditorActivity>()
        val (name, phone, address) = views(editor.window.decorView).filterIsInstance<EditText>()
        // Each round taps confirm, expects the message for the first missing field, then fills
        // that field. The area comes last with no field, because it can only be picked.
        for ((field, value, message) in listOf(Triple(name, "李四", "请填写收件人姓名"), Triple(phone, "13700000000", "请填写收件人手机号"),
                Triple(address, "天河路1号", "请填写收件地址"), Triple(null, null, "请选择地区"))) {
            tap(editor, "确定")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            field?.setText(value)
        }
        tap(editor, "所在地区")
        assertTrue(settle { ShadowDialog.getLatestDialog() is MaterialDialog })
        // Province, city and district are picked in turn, each from its own dialog.
        pick("广东省"); pick("深圳市"); pick("福田区")
        assertTrue("广东省深圳市福田区" in texts(editor))
        tap(editor, "确定")
        assertTrue(settle { editor.isFinishing })
        val added = addresses().last()
        // The store holds the ids of the three picks next to the typed fields.
        assertEquals(listOf("李四", "13700000000", "天河路1号", "2", "22", "222"), listOf("true_name", "mob_phone", "address", "province_id", "city_id", "area_id").map { added[it].asString })
        assertTrue(settle { "天河路1号" in texts(a) })

        // Index 2 is the edit button of the new third address.
        tap(a, "编辑", 2)
        val edit = next<AddressEditorActivity>()
        assertEquals(listOf("编辑地址", "收件人", "李四", "手机号", "13700000000"), texts(edit).take(5))
        views(edit.window.decorView).filterIsInstance<EditText>()[2].setText("天河路2号")
        tap(edit, "确定")
        assertTrue(settle { edit.isFinishing })
        assertEquals("天河路2号", addresses().last()["address"].asString)
        // Still three addresses, so the edit changed the address in place and added none.
        assertEquals(3, addresses().size)
    }
}

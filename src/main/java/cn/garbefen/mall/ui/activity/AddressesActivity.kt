/*
 * Shows the signed-in user's saved addresses, and in select mode returns the one tapped to the
 * caller. onCreate builds the Anko layout from MUI, then fills it from saved state or from
 * getUserAddresses. It also subscribes to three RxBus events for the life of the activity. A
 * refresh event refetches the list, while the set-default and deletion events first ask for
 * confirmation, call the API, and then post a refresh event so the list reloads. All list updates
 * go through the addresses property, which feeds the adapter held by MUI.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.Address
import cn.garbefen.mall.model.AddressSelectedEvent
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.RefreshAddressesEvent
import cn.garbefen.mall.model.RequestAddressDefaultEvent
import cn.garbefen.mall.model.RequestAddressDeletionEvent
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.AddressItemUI
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.unpack
import com.jude.easyrecyclerview.EasyRecyclerView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * the forSelect extra decides whether a row tap picks an address or does nothing
 */
class AddressesActivity : BaseActivity() {

    companion object {
        fun start(forSelect: Boolean = false) {
            // started from the application context, so it needs its own task
            globalContext.startActivity(globalContext.intentFor<AddressesActivity>("forSelect" to forSelect).newTask())
        }
        /**
         * launched from an existing activity, so it stays in that activity's task
         */
        fun start(activity: Activity, forSelect: Boolean = false) {
            activity.startActivity<AddressesActivity>("forSelect" to forSelect)
        }
    }

    private val ui = MUI()
    /**
     * holds no state of its own; it reads and writes MUI.data, so assigning a list here also
     * refreshes the adapter
     */
    private var addresses: List<Address>?
        get() = ui.data
        set(value) {
            ui.data = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // must run before addresses is assigned, because the MUI.data setter uses mAdapter, which
        // is only set inside createView
        ui.setContentView(this)
        if (savedInstanceState != null) {
            // yields null if null was saved, for example when the activity was recreated before
            // the first load finished, and then the fetch below runs
            addresses = savedInstanceState.getParcelableArrayList("addresses")
        }
        if (addresses == null) {
            val activity = act
            // the progress shown by UiUtils.progress is tied to the request through takeUntil, so
            // the request stops once that observable signals; a successful result replaces the
            // whole list
            Apis.api.getUserAddresses(UIM.uid)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(activity)
                .takeUntil(UiUtils.progress(activity).toObservable<Null>())
                .subscribe({ addresses = it }, ::onError)
        }

        // each RefreshAddressesEvent starts a new fetch without a progress indicator; the
        // set-default, delete and editor flows rely on this to reload the list
        RxBus.subject.ofType(RefreshAddressesEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(act)
            .subscribe({
                Apis.api.getUserAddresses(UIM.uid)
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(act)
                    .subscribe({ addresses = it }, ::onError)
            }, { L.e(it) })

        // a row asks to become the default by posting this event, and nothing is sent to the
        // server unless the user confirms
        RxBus.subject.ofType(RequestAddressDefaultEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe({ ev ->
                UiUtils.confirm(this, "设置为默认地址？")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // it is the confirmation result; false leaves the address unchanged
                        if (it) {
                            val activity = this@AddressesActivity
                            // on success the list is reloaded through the bus instead of being
                            // patched locally, so the default flag shown always comes from the
                            // server
                            Apis.api.setDefaultAddress(ev.address.address_id)
                                .subscribeOn(Schedulers.io())
                                .map { unpack(it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .bindToLifecycle(activity)
                                .takeUntil(UiUtils.progress(activity).toObservable<Null>())
                                .subscribe({ RxBus.post(RefreshAddressesEvent()) }, ::onError)
                        }
                    }, ::onError)
            }, ::onError)

        RxBus.subject.ofType(RequestAddressDeletionEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe({ ev ->
                UiUtils.confirm(this, "删除地址？")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ confirmed ->
                        if (confirmed) {
                            val activity = this@AddressesActivity
                            // same flow as setting the default: progress while the request runs,
                            // then a RefreshAddressesEvent on success
                            Apis.api.deleteAddress(ev.address.address_id)
                                .subscribeOn(Schedulers.io())
                                .map { unpack(it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .bindToLifecycle(activity)
                                .takeUntil(UiUtils.progress(activity).toObservable<Null>())
                                .subscribe({ RxBus.post(RefreshAddressesEvent()) }, ::onError)
                        }
                    }, ::onError)
            }, ::onError)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // putParcelableArrayList needs an ArrayList, so any other List is copied into one; a null
        // list stores null, which makes onCreate fetch again
        outState?.putParcelableArrayList("addresses", addresses?.let(::ArrayList))
    }

    fun onItemClick(p: Int) {
        // outside select mode a row tap is ignored
        if (intent.getBooleanExtra("forSelect", false)) {
            val address = addresses?.get(p)
            // the choice is sent twice, once as a sticky bus event for listeners that subscribe
            // later and once as the activity result for a caller using startActivityForResult
            RxBus.postSticky(AddressSelectedEvent(address))
            val data = Intent()
            data.putExtra("address", address)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * owner must be an AddressesActivity, because the item click listener casts to it
     */
    class MUI : AnkoComponent<Activity> {
        var data: List<Address>? = null
            set(value) {
                field = value
                // assigning null keeps whatever the adapter already shows
                if (value != null) {
                    mAdapter.setData(value)
                }
            }

        /**
         * assigned only in createView, so reading it earlier throws
         * UninitializedPropertyAccessException
         */
        lateinit var mAdapter: AnkoAdapter<Address>

        override fun createView(ui: AnkoContext<Activity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                val owner = ui.owner
                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView("我的地址") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        onClick { owner.finish() }
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams {
                        centerVertically()
                    }
                    // elevation exists only from API 21, so older devices get a flat header
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }
                }.lparams(width = matchParent, height = 48.dp)

                // a fixed 12dp gap; weight 0 keeps it from taking extra space in the vertical
                // layout
                space { }.lparams(width = 0, height = 12.dp, weight = 0f)

                textView("+ 新增收货地址") {
                    textColor = c99
                    textSize = 12f
                    padding = 12.dp
                    backgroundResource = R.drawable.bg_ripple_fff
                    // new addresses are added in the editor, and the list here only changes when a
                    // RefreshAddressesEvent arrives
                    onClick {
                        AddressEditorActivity.start()
                    }
                }.lparams(width = matchParent, height = wrapContent)
                space { }.lparams(width = 0, height = 12.dp, weight = 0f)

                // a 1dp rule in gray 242 with full alpha, separating the header area from the list
                view { backgroundColor = 242.gray.opaque }
                    .lparams(width = matchParent, height = 1.dp)
                ankoView({ EasyRecyclerView(it) }, theme = 0) {
                    recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                    recyclerView.horizontalPadding = 12.dp
                    setLayoutManager(LinearLayoutManager(ctx))
                    // data is usually still null at this point, so the adapter starts empty and is
                    // filled later through the data setter
                    mAdapter = AnkoAdapter(ctx, data ?: emptyList()) { AddressItemUI() }
                    // the adapter position is passed as it is, so onItemClick indexes addresses
                    // with the same position the list shows
                    mAdapter.setOnItemClickListener { (ui.owner as AddressesActivity).onItemClick(it) }
                    adapter = mAdapter
                }
            }
        }

    }
}

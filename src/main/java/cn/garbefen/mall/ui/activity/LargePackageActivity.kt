/*
 * Shows the items held in LargePackageHolder.largePackageItems as a list, or an empty-state prompt
 * when there are none. onCreate builds the Anko layout, hands the current items to MUI.data, and
 * hands them over again on the main thread whenever a PackageItemRefreshEvent arrives on RxBus.
 * The confirm button calls submit, which sends the items' gid values to OrderConfirmActivity. The
 * empty-state button posts a GotoLargeEvent and opens MainActivity. MUI.data may only be set after
 * setContentView, because its setter reads views that createView assigns.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.GotoLargeEvent
import cn.garbefen.mall.model.GoodsDetailDetail
import cn.garbefen.mall.model.PackageItemRefreshEvent
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.PackageItemUI
import cn.garbefen.mall.util.LargePackageHolder
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.ss

import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent

class LargePackageActivity:BaseActivity(){
    private val ui=MUI()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before the data assignment: createView assigns the lateinit views and the
        // adapter that the data setter uses, and setting data first would throw
        // UninitializedPropertyAccessException.
        ui.setContentView(this)
        ui.data=LargePackageHolder.largePackageItems
        // Each event re-reads the holder rather than reading anything from the event itself.
        // observeOn is needed because the setter changes views, and bindToLifecycle ties the
        // subscription to this activity's lifecycle.
        RxBus.subject.ofType(PackageItemRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .ss(onNext = {
                ui.data=LargePackageHolder.largePackageItems
            })
    }

    fun submit(){
        // A null holder list becomes an empty list, so ids is empty instead of throwing. For
        // example, two items with gid a and b give [a, b], which is passed on with 2.
        val ids=(LargePackageHolder.largePackageItems?:
        emptyList<GoodsDetailDetail>()).map { it.gid }
        OrderConfirmActivity.start(ids,2)
    }
    /**
     * Holds the view references for the screen. All lateinit fields are assigned inside
     * createView.
     */
    private class MUI:AnkoComponent<LargePackageActivity>{
        private lateinit var rv:EasyRecyclerView
        private lateinit var btnConfirm:TextView
        private lateinit var mAdapter:AnkoAdapter<GoodsDetailDetail>
        private lateinit var vNotEmpty:View
        private lateinit var vEmpty:View
        /**
         * The setter treats null and empty alike. For a list of 3 items, vNotEmpty shows, vEmpty
         * hides and the adapter gets 3 items. For null, vEmpty shows and the adapter gets an empty
         * list. The button label is reset to the same text each time.
         */
        var data:List<GoodsDetailDetail>?=null
                set(value) {
                    field=value
                    val shouldDisplay=value?.isNotEmpty()==true
                    vNotEmpty.visibility=if(shouldDisplay) View.VISIBLE else View.GONE
                    vEmpty.visibility=if(!shouldDisplay) View.VISIBLE else View.GONE
                    mAdapter.setData(value?: emptyList())
                    btnConfirm.text="寄这个包箱给我"
                }

        override fun createView(ui: AnkoContext<LargePackageActivity>)=with(ui){
            verticalLayout {
                // Declared outside the toolbar block so that the back button's click handler,
                // built afterwards, can reach the title view.
                var tvTitle:TextView?=null
                //toolbar
                relativeLayout {
                    backgroundColor=Color.WHITE
                    tvTitle=textView("全明星包箱"){
                        typeface= Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize=18f
                        textColor=c33
                    }.lparams{ centerInParent() }
                    imageView(R.drawable.ic_arrow_back_black_24dp){
                        val pad=8.dp
                        setBackgroundResource(R.drawable.bg_ripple_icon)
                        setPadding(pad,pad,pad,pad)
                        onClick {
                            // Scales the title from 80% to full size around its centre over 200
                            // ms. finish() is then called straight away, without waiting for the
                            // animation to end.
                            tvTitle?.startAnimation(ScaleAnimation(0.8f,1f,0.8f,1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f).apply {
                                duration=200
                            })
                            owner.finish()
                        }
                    }.lparams{ centerVertically() }
                    // View.elevation exists only from API 21, so older devices skip it.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        elevation=1.6f.dpf
                    }
                }.lparams(width= matchParent, height= 48.dp)
                // The receiver here is the outer vertical layout, so the whole screen gets a white
                // background.
                backgroundColor=Color.WHITE
                frameLayout {
                    //包箱非空
                    vNotEmpty=verticalLayout {
                        // Height 0 with weight 1 lets the list take all the vertical space left
                        // above the confirm button.
                        rv= ankoView({ EasyRecyclerView(it) },0) {
                            overScrollMode=View.OVER_SCROLL_NEVER
                            backgroundColor=cf2
                            verticalPadding=8.dp
                            recyclerView.overScrollMode=View.OVER_SCROLL_NEVER
                            setLayoutManager(LinearLayoutManager(ui.ctx))
                            // The data setter has not run yet while createView is executing, so
                            // data is still null and the adapter starts with an empty list.
                            mAdapter=AnkoAdapter(ui.ctx, data?: emptyList(), ::PackageItemUI)
                            setAdapter(mAdapter)
                            addItemDecoration(DividerDecoration(cf2,1.dp))
                        }.lparams(width= matchParent,height = 0,weight = 1f )
                        frameLayout{
                            btnConfirm=textView("寄这个包箱给我"){
                                backgroundResource=R.drawable.bg_btn_accent_selector
                                gravity=Gravity.CENTER
                                textColor=Color.WHITE
                                onClick {
                                    owner.submit()
                                }
                            }.lparams(width = matchParent,height = 32.dp){
                                verticalMargin=16.dp
                                horizontalMargin=16.dp
                            }
                        }.lparams(width= matchParent,height = wrapContent)
                    }.lparams(width= matchParent,height = matchParent)
                    //包箱为空
                    vEmpty=verticalLayout {
                        gravity=Gravity.CENTER_HORIZONTAL
                        imageView(R.mipmap.img_empty_package).lparams(width=wrapContent,height = wrapContent)
                        textView("箱子中还没有包包，请到全部商品添加"){
                            textSize=14f
                            textColor=c99
                            padding=16.dp
                        }.lparams(width=wrapContent,height = wrapContent)
                        textView("去逛逛"){
                            backgroundResource=R.drawable.bg_btn_accent_border
                            textSize=12f
                            textColor=colorAccent
                            verticalPadding=8.dp
                            horizontalPadding=24.dp
                            onClick {
                                // The event is posted before MainActivity.startClear(1) is called,
                                // so it is already on the bus when that screen starts.
                                RxBus.postSticky(GotoLargeEvent())
                                MainActivity.startClear(1)
                            }
                        }.lparams(width= wrapContent,height = wrapContent){
                            verticalMargin=6.dp
                        }
                        // Adds 52 dp of empty space below the button, which lifts the centred
                        // empty-state group upward.
                        space{
                        }.lparams(width= 0,height = 52.dp,weight = 0f )
                    }.lparams(width= matchParent,height = wrapContent){
                        gravity=Gravity.CENTER
                    }
                }.lparams(width=matchParent,height = matchParent)
            }
        }
    }

    companion object {
        /**
         * globalContext is not an activity context, and Android requires FLAG_ACTIVITY_NEW_TASK
         * when startActivity is called from outside an activity.
         */
        fun start(){
            globalContext.startActivity(globalContext.intentFor<LargePackageActivity>().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

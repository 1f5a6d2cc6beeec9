/*
 * Shows the deposit-free application screen and sends the application. The layout is built once in
 * onCreate from UIM.certificationState. A missing state or one below 4 shows the conditions and a
 * pinned apply button; any other state shows a status image and text, plus a reapply button only
 * for 13. Both buttons call submit, which posts depositFree, refreshes the user in UIM and shows a
 * dialog whose button routes by buttonAction and then finishes the screen. Callers open it through
 * the companion start, which needs no Activity context.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.C33
import cn.garbefen.mall.conf.C66
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.ui.fragment.NotifyDialogFragment
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.unpack
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class RequireFreeActivity : BaseActivity() {
	/**
	 * The view tree reads the state only when it is built, so it does not change after a submit;
	 * the screen finishes from the dialog instead.
	 */
	private val ui = MUI()
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		// Builds the tree with this activity as owner, so owner.submit and owner.onBackPressed in
		// MUI reach this instance.
		ui.setContentView(this)
	}
	
	fun submit() {
		// The request and unpack run on the io scheduler, and the result is handled on the main
		// thread.
		Apis.api.depositFree(UIM.uid)
				.subscribeOn(Schedulers.io())
				.map { unpack(it) }
				.observeOn(AndroidSchedulers.mainThread())
				.bindToLifecycle(this)
				.takeUntil(UiUtils.progress(this).toObservable<Any>())
				.subscribe({
					// Runs apart from the dialog below: a success replaces the user data through
					// UIM.login, and an error is only logged.
					Apis.api.getUserInfo(UIM.uid)
							.subscribeOn(Schedulers.io())
							.map { unpack(it) }
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe({ UIM.login(it) }, { L.e(it) })
					
					// data and message are forced non-null; a null throws inside the success
					// lambda, which RxJava 2 routes to onError.
					val free = it.data!!
					NotifyDialogFragment.newInstance(arrayOf(it.message!!), free.buttonText).apply {
						setOnBtnClickListener {
							// Action 1 opens ID upload, 2 opens buttonUrl in the browser, and any
							// other value only closes the screen.
							when (free.buttonAction) {
								1 -> UploadIDCardActivity.start()   // 跳到实名认证
								2 -> BrowserActivity.start(free.buttonUrl)  // 跳转到网页
							}
							// Finishing after any action means the next visit rebuilds the layout
							// from the updated state.
							finish()
						}
						show(supportFragmentManager, "n")
					}
				}, ::onError)
	}
	
	//region UI
	private class MUI : AnkoComponent<RequireFreeActivity> {
		/**
		 * The root stacks a 48dp title bar, a scroll area that takes the remaining height through
		 * weight 1, and the apply button when it is needed.
		 */
		override fun createView(ui: AnkoContext<RequireFreeActivity>) = with(ui) {
			verticalLayout {
				lateinit var tv: TextView
				relativeLayout {
					backgroundColor = Color.WHITE
					tv = textView {
						typeface = Typeface.defaultFromStyle(Typeface.BOLD)
						textSize = 18f
						textColor = C33
						text = "免押申请"
					}.lparams(wrapContent, wrapContent) {
						centerInParent()
					}
					imageView {
						backgroundResource = R.drawable.bg_ripple_icon
						8.dp.let { setPadding(it, it, it, it) }
						onClick { owner.onBackPressed() }
						setImageResource(R.drawable.ic_arrow_back_black_24dp)
					}.lparams(wrapContent, wrapContent) {
						centerVertically()
					}
					// elevation exists only from API 21, so older devices get a flat bar.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						elevation = 1.6f.dpf
					}
				}.lparams(matchParent, 48.dp)
				
				scrollView {
					overScrollMode = View.OVER_SCROLL_NEVER
					isFillViewport = true
					verticalLayout {
						// A null state counts as 0, so a user without a state sees the application
						// form.
						when {
							(UIM.certificationState ?: 0) < 4 -> {
								space().lparams(0, 24.dp, 0f)
								// 说明提示
								textView {
									textColor = 0x8e5935.opaque
									textSize = 14f
									horizontalPadding = horizontalPaddingCommon
									verticalPadding = 8.dp
									text = "免押申请通过后，您无需缴纳押金就可使用包包了！"
								}
								textView {
									textColor = Color.BLACK
									textSize = 14f
									horizontalPadding = horizontalPaddingCommon
									verticalPadding = 8.dp
									text = "申请条件："
								}
								textView {
									textColor = Color.BLACK
									textSize = 15f
									horizontalPadding = horizontalPaddingCommon
									verticalPadding = 8.dp
									text = "1、通过实名认证"
								}
								textView {
									textColor = Color.BLACK
									textSize = 15f
									horizontalPadding = horizontalPaddingCommon
									verticalPadding = 8.dp
									text = "2、拥有在有效期内的全明星卡"
								}
								textView {
									textColor = C66
									textSize = 14f
									horizontalPadding = horizontalPaddingCommon
									verticalPadding = 8.dp
									text = "说明：免押金只在全明星卡有效期内有效"
								}
							}
							
							else -> {
								gravity = Gravity.CENTER
								// 状态图片
								imageView {
									// State 13 gets ic_free_f and every other state of 4 or more
									// gets ic_free_t.
									val id = when (UIM.certificationState) {
										13 -> {
											R.mipmap.ic_free_f
										}
										else -> {
											R.mipmap.ic_free_t
										}
									}
									setImageResource(id)
								}.lparams(wrapContent, wrapContent)
								space().lparams(0, 24.dp, 0f)
								// 状态文本
								val msg = when (UIM.certificationState) {
									11 -> {
										"免押申请已提交"
									}
									
									13 -> {
										"免押特权申请未通过"
									}
									
									else -> {
										"免押特权申请通过"
									}
								}
								textView {
									textColor = C66
									gravity = Gravity.CENTER
									textSize = 14f
									horizontalPadding = horizontalPaddingCommon
									verticalPadding = 8.dp
									text = msg
								}.lparams(wrapContent, wrapContent)

								// 附加提示文本
								val hint = UIM.review_msg
								// The review message is shown only with the rejected state, and
								// only when it is non-null.
								if (UIM.certificationState == 13 && hint != null) {
									textView {
										textColor = 0x8e5935.opaque
										gravity = Gravity.CENTER
										textSize = 13f
										horizontalPadding = horizontalPaddingCommon
										text = hint
									}.lparams(wrapContent, wrapContent)
								}
								
								space().lparams(0, 72.dp, 0f)
								// Only state 13 offers a reapply button, placed inside the scroll
								// under the 72dp space.
								if (UIM.certificationState == 13) {
									// 重新申请 按钮
									textView {
										backgroundResource = R.drawable.bg_btn_accent_selector
										verticalPadding = 8.dp
										textColor = Color.WHITE
										textSize = 15f
										gravity = Gravity.CENTER
										onClick { owner.submit() }
										text = "重新申请"
									}.lparams(matchParent, wrapContent) {
										horizontalMargin = horizontalPaddingCommon
										verticalMargin = 24.dp
									}
								}
							}
						}
					}.lparams(matchParent, matchParent)
				}.lparams(matchParent, 0, 1f)
				// Uses the same threshold as the form branch, so the form and its button always
				// appear together; it sits outside the scroll view so it stays at the bottom.
				if ((UIM.certificationState ?: 0) < 4) {
					// 立即申请按钮
					textView {
						backgroundResource = R.drawable.bg_btn_accent_selector
						verticalPadding = 8.dp
						textColor = Color.WHITE
						textSize = 15f
						gravity = Gravity.CENTER
						onClick { owner.submit() }
						text = "立即申请"
					}.lparams(matchParent, wrapContent) {
						horizontalMargin = horizontalPaddingCommon
						verticalMargin = 24.dp
					}
				}
			}
		}
	}
	//endregion
	
	companion object {
		fun start() {
			val intent = globalContext.intentFor<RequireFreeActivity>()
			// Starting from the global context needs FLAG_ACTIVITY_NEW_TASK, because that context
			// is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			globalContext.startActivity(intent)
		}
	}
}

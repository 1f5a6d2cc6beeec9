/*
 * Handles the add-to-box tap on the goods detail screen. After the user check passes, the loaded
 * detail's isTryGoods flag picks PackageHolder or LargePackageHolder. The item is then added, or
 * the user is told it is already there. When that holder is full, a dialog asks whether to open
 * the box through GoodsDetailActivity.toPackage. onClick is a suspend function and must be
 * launched from a coroutine, because it awaits the dialog result.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

import cn.garbefen.mall.util.LargePackageHolder
import cn.garbefen.mall.util.PackageHolder
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.toast

import kotlinx.coroutines.experimental.rx2.await

import org.jetbrains.anko.AnkoContext

internal class AddToPackageClickHandler(private val mui: GoodsDetailActivity.MUI, private val ankoContext: AnkoContext<GoodsDetailActivity>) {

    suspend fun onClick(v: View?) {

        if (!UIM.checkUser()) return

        // Nothing happens until detail loads; isTryGoods == 1 uses PackageHolder, otherwise
        // LargePackageHolder.
        mui.data?.detail?.let {

            if (it.isTryGoods == 1) {

                // The already-in-box match only counts while the holder is not full. Once it is
                // full, a repeated gid falls through to add(), and any toast then depends on what
                // add returns.
                if (PackageHolder.packageItems?.any { item ->

                        item.gid == it.gid &&
                            PackageHolder.isFull().not()
                    } == true) {

                    toast("这个包包已经在包箱里了")
                } else if (PackageHolder.add(it)) {

                    toast("包包已加到包箱")
                }

                // This runs after the add attempt, so the item that fills the box brings up the
                // prompt at once. Choosing the negative button leaves the user on this screen.
                if (PackageHolder.isFull()) {

                    if (UiUtils.confirm(ankoContext.owner, "您的包箱已经满了", negativeText = "继续逛", positiveText = "去包箱")
                            .await()
                    ) ankoContext.owner.toPackage()
                }

            } else {

                if (LargePackageHolder.largePackageItems?.any { item ->

                        item.gid == it.gid &&
                            LargePackageHolder.isFull().not()
                    } == true) {

                    toast("这个包包已经在包箱里了")
                } else if (LargePackageHolder.add(it)) {

                    toast("包包已加到包箱")
                }

                if (LargePackageHolder.isFull()) {

                    if (UiUtils.confirm(ankoContext.owner, "您的包箱已经满了", negativeText = "继续逛", positiveText = "去包箱")
                            .await()
                    ) ankoContext.owner.toPackage()
                }
            }
        }
    }

}

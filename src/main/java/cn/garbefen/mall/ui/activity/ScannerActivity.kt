/*
 * Reports resume and pause of the QR capture screen to Umeng analytics, each call made after the
 * superclass lifecycle method.
 */
package cn.garbefen.mall.ui.activity

import com.umeng.analytics.MobclickAgent

import io.github.xudaojie.qrcodelib.CaptureActivity

/**
 * 扫描二维码
 */
class ScannerActivity : CaptureActivity() {

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}

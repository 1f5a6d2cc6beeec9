// Stand-in for qrcodelib (io.github.xudaojie.qrcodelib.CaptureActivity): there is no camera here, so the scanned text is typed in.
package io.github.xudaojie.qrcodelib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/** A field and a button; the button returns the typed text as the "result" extra with RESULT_OK. */
open class CaptureActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = EditText(this).apply { hint = "二维码内容" }
        val done = Button(this).apply { text = "确定" }
        done.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("result", input.text.toString()))
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(done)
        })
    }
}

/*
 * Shows a padded spinner in a dialog fragment. onCreate applies the cancelable flag and the
 * no-title style before the dialog is built, and onCancel forwards a user cancel to the callback.
 */
package cn.garbefen.mall.ui.view

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A dialog with a spinner. Only a [cancelable] one can be dismissed by the user, which runs
 * [onCancelled].
 */
class LoadingDialog(private val cancelable: Boolean = false, private val onCancelled: () -> Unit = {}) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = cancelable
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            FrameLayout(inflater.context).apply {
                // 16 dp in pixels; at density 2.0 this is 32 px on each side.
                val p = (16 * resources.displayMetrics.density).toInt()
                setPadding(p, p, p, p)
                addView(ProgressBar(context))
            }

    override fun onCancel(dialog: DialogInterface?) {
        // onCancel runs when the dialog is cancelled, for example by back press, but not on a
        // plain dismiss, so onCancelled does not run then.
        super.onCancel(dialog)
        onCancelled()
    }
}

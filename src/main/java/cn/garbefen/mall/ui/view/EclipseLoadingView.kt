package cn.garbefen.mall.ui.view

import android.content.Context
import android.widget.ProgressBar

/**
 * A loading indicator: an indeterminate spinner.
 */
class EclipseLoadingView(context: Context) : ProgressBar(context) {
    init {
        isIndeterminate = true
    }
}

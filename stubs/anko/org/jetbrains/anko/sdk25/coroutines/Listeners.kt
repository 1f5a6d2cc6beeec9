// Stand-in for Anko (org.jetbrains.anko.sdk25.coroutines): listeners whose suspend handlers are
// launched on the main thread.
@file:Suppress("ClassName")

package org.jetbrains.anko.sdk25.coroutines

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.launch

private fun go(block: suspend CoroutineScope.() -> Unit) {
    @Suppress("OPT_IN_USAGE")
    GlobalScope.launch(Dispatchers.Main, block = block)
}

fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) =
    setOnClickListener { v -> go { handler(v) } }

/** The listener answers false: the action is not consumed. */
fun TextView.onEditorAction(handler: suspend CoroutineScope.(v: TextView?, actionId: Int, event: KeyEvent?) -> Unit) =
    setOnEditorActionListener { v, actionId, event -> go { handler(v, actionId, event) }; false }

fun TextView.textChangedListener(init: __TextWatcher.() -> Unit) = addTextChangedListener(__TextWatcher().apply(init))

class __TextWatcher : TextWatcher {
    private var afterTextChanged: (suspend CoroutineScope.(Editable?) -> Unit)? = null

    fun afterTextChanged(listener: suspend CoroutineScope.(Editable?) -> Unit) {
        afterTextChanged = listener
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.let { go { it(s) } }
    }

    // Anko's __TextWatcher also takes handlers for beforeTextChanged and onTextChanged. Here both
    // callbacks do nothing.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

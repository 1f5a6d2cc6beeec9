// Stand-in for BottomBar (com.roughike:bottom-bar): a row of tabs read from the XML resource that the
// layout names in bb_tabXmlResource (<tab id= icon= title=/> children); a tap or selectTabAtPosition asks
// the interceptor, selects the tab and tells the listener.
package com.roughike.bottombar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.xmlpull.v1.XmlPullParser

class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val tabIds = ArrayList<Int>()
    private var current = -1
    private var interceptor: TabSelectionInterceptor? = null
    private var listener: OnTabSelectListener? = null

    init {
        orientation = HORIZONTAL
        val xml = (0 until (attrs?.attributeCount ?: 0)).firstOrNull { attrs!!.getAttributeName(it) == "bb_tabXmlResource" }
                ?.let { attrs!!.getAttributeResourceValue(it, 0) } ?: 0
        if (xml != 0) readTabs(xml)
        if (tabIds.isNotEmpty()) show(0)
    }

    private fun readTabs(xml: Int) {
        val p = resources.getXml(xml)
        fun ref(name: String): Int = p.getAttributeResourceValue(null, name, 0).takeIf { it != 0 }
                ?: p.getAttributeValue(null, name)?.takeIf { it.startsWith("@") }
                        ?.let { resources.getIdentifier(it.substring(1).removePrefix("+"), null, context.packageName) } ?: 0
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.eventType != XmlPullParser.START_TAG || p.name != "tab") continue
            val position = tabIds.size
            tabIds.add(ref("id"))
            val title = ref("title").let { if (it != 0) resources.getString(it) else p.getAttributeValue(null, "title") }
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                val d = resources.displayMetrics.density
                setPadding(0, (6 * d).toInt(), 0, (4 * d).toInt())
                addView(ImageView(context).apply { ref("icon").let { if (it != 0) setImageResource(it) } },
                        LayoutParams((24 * d).toInt(), (24 * d).toInt()))
                addView(TextView(context).apply { text = title; textSize = 11f })
                setOnClickListener { selectTabAtPosition(position) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        p.close()
    }

    /** Marks the tab at [position] as the selected one (full colour); the others are dimmed. */
    private fun show(position: Int) {
        current = position
        for (i in 0 until childCount) getChildAt(i).apply {
            isSelected = i == position
            alpha = if (i == position) 1f else 0.5f
            ((this as LinearLayout).getChildAt(1) as TextView).setTextColor(if (i == position) 0xFFE8546B.toInt() else Color.DKGRAY)
        }
    }

    fun setTabSelectionInterceptor(interceptor: TabSelectionInterceptor) {
        this.interceptor = interceptor
    }

    /**
     * BottomBar's setOnTabSelectListener tells the new listener the current tab at once. This stub
     * stays silent until the next selection.
     */
    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    fun selectTabAtPosition(position: Int) {
        // BottomBar throws IndexOutOfBoundsException for a position outside the tabs. This stub
        // returns without doing anything.
        if (position !in tabIds.indices) return
        val old = tabIds.getOrElse(current) { 0 }
        if (position != current && interceptor?.shouldInterceptTabSelection(old, tabIds[position]) == true) return
        show(position)
        // Selecting the tab that is already current still calls onTabSelected here. BottomBar
        // sends that case to its reselect listener instead.
        listener?.onTabSelected(tabIds[position])
    }
}

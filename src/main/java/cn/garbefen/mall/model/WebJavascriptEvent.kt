/*
 * An Event whose only data is the JavaScript string in js.
 */
package cn.garbefen.mall.model

data class WebJavascriptEvent(val js: String) : Event()

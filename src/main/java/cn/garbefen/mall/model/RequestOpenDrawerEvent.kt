/*
 * An Event with an optional SearchParam and an Int type; both have defaults, so it can be built
 * without arguments.
 */
package cn.garbefen.mall.model

data class RequestOpenDrawerEvent(val searchParam: SearchParam?=null, val type: Int=0) : Event() {



}

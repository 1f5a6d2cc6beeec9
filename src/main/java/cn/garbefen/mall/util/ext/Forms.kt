package cn.garbefen.mall.util.ext

import cn.garbefen.mall.util.L

/*
 * Function forms of dp, dpf and jsonLog, for the callers that write getDp(8), 8.getDp(),
 * getJsonLog(x) or x.getJsonLog().
 */

fun getDp(v: Int): Int = v.dp

@JvmName("dpOf")
fun Int.getDp(): Int = dp

fun getDpf(v: Float): Float = v.dpf

fun Int.getDpf(): Float = dpf

/**
 * The same text as jsonLog: Gson writes null as "null".
 */
fun Any?.getJsonLog(): String = L.gson.toJson(this)

@JvmName("jsonLogOf")
fun getJsonLog(o: Any?): String = o.getJsonLog()

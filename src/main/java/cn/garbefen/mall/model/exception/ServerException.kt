/*
 * Carries a server error message and code, defaulting to 500.
 */
package cn.garbefen.mall.model.exception

class ServerException(val msg: String, val code: Int = 500) : RuntimeException(msg)

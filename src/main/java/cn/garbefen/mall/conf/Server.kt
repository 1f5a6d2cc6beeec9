package cn.garbefen.mall.conf

/**
 * Base URL of the shop's API server. The JVM system property `mall.baseUrl` overrides it (tests and
 * the start point it at the stub server on this machine); otherwise the app's own host is used.
 */
val URL_API: String
    get() = System.getProperty("mall.baseUrl") ?: "http://api.shop.example/"

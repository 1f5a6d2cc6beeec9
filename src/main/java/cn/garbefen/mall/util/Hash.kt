package cn.garbefen.mall.util

import java.security.MessageDigest

object Hash {
    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    fun md5(s: String): String =
            MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}

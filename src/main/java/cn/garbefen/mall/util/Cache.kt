/*
 * Clears and measures the app's cache directories. Clearing deletes the external and internal
 * cache trees and recreates them, counting a missing directory as cleared, while size sums file
 * lengths under the external cache only.
 */
package cn.garbefen.mall.util

import cn.garbefen.mall.conf.globalContext

/**
 * 缓存管理
 */
object Cache {

    /**
     * 清除缓存
     */
    fun clearCache(): Boolean {
        val externalCleared = globalContext.externalCacheDir?.deleteRecursively() ?: true
        globalContext.externalCacheDir?.mkdirs()

        val internalCleared = globalContext.cacheDir?.deleteRecursively() ?: true
        globalContext.cacheDir?.mkdirs()
        return externalCleared && internalCleared
    }

    /**
     * 缓存大小/byte
     */
    fun size(): Long {
        return globalContext.externalCacheDir?.walk()?.filterNot { it.isDirectory }?.map { it.length() }?.sum() ?: 0L
    }
}

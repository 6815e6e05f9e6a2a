/*
 * Reuses byte arrays through a shared list guarded by its own lock: obtain removes a pooled array,
 * and recycle puts one back.
 */
package com.zenvetix.scan_plugin.util

object ByteArrayPool {
    private val pool = mutableListOf<ByteArray>()
    private const val MAX_POOL_SIZE = 20 * 1024 * 1024 // 20 MB

    fun obtain(size: Int): ByteArray {
        synchronized(pool) {
            val iter = pool.iterator()
            while (iter.hasNext()) {
                val byteArray = iter.next()
                if (byteArray.size >= size) {
                    iter.remove()
                    return byteArray
                }
            }
            return ByteArray(size)
        }
    }

    fun recycle(byteArray: ByteArray) {
        synchronized(pool) {
            val currentPoolSize = pool.sumOf { it.size }
            // An array that would push the pooled total past 20 MB is dropped, e.g. 15 MB already
            // pooled plus a 6 MB array.
            if (currentPoolSize + byteArray.size <= MAX_POOL_SIZE) {
                pool.add(byteArray)
            }
        }
    }
}

package com.zenvetix.android.sandbox.http

/**
 * 更新策略
 */
data class UpdateStrategy (
    val code: String,
    val id: String,
    val name: String
)

package com.zenvetix.android.update.http

/**
 * One page of a paged answer: the records of page current (from 1) of size each, out of total.
 */
data class TerminalHttpPageResult<T>(
    var records: List<T>? = null,
    var total: Int = 0,
    var size: Int = 0,
    var current: Int = 0,
    var pages: Int = 0
)

/*
 * One entry of AdsBean.advertisingFigures: URL, jump path, rich-text fields and isSkip, all
 * nullable and Java-serializable.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

data class AdvertisingFigure(
    var isSkip: TerminalEnumBean?,
    var jumpPath: String?,
    var url: String?,
    var richText: String?,
    var richTextUrl: String?,
    var richTextTitle: String?
) : Serializable

/*
 * Carries one advertising record as nullable fields, including its AdvertisingFigure list and
 * showTime; being Serializable, it can pass through Java serialization.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

data class AdsBean(
    var advertisingAmount: TerminalEnumBean?,
    var advertisingCode: String?,
    var advertisingFigures: List<AdvertisingFigure>?,
    var advertisingTitle: String?,
    var applicationCode: String?,
    var createTime: String?,
    var productCode: String?,
    var showTime: Int?,
    var updateTime: String?
) : Serializable

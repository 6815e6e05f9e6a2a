/*
 * Holds one announcement record in mutable fields, serializable through Java serialization.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

/**
 * Only isPlaceTop and placeTopSortNum have defaults (false, 0); all other arguments must be
 * passed, and any of them may be null.
 */
data class AnnouncementBean(
    var announcementCode: String?,
    var announcementContent: String?,
    var announcementLabel: String?,
    var announcementTitle: String?,
    var announcementUrl: String?,
    var createById: String?,
    var createByName: String?,
    var createTime: String?,
    var isPlaceTop: Boolean = false,
    var placeTopSortNum: Int = 0,
    var id: Long?,
    var productCode: String?,
    var updateById: String?,
    var updateByName: String?,
    var updateTime: String?
) : Serializable

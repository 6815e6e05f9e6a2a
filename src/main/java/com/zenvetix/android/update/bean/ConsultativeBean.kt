/*
 * Holds one agreement record: product and agreement codes, name, presentation URL, creator and
 * updater with times, version and id.
 */
package com.zenvetix.android.update.bean

/**
 * Every property defaults to null, so an empty instance can be built.
 */
data class ConsultativeBean(
        var productCode: String? = null,
        var consultativeCode: String? = null,
        var consultativeName: String? = null,
        var presentationUrl: String? = null,
        var createByName: String? = null,
        var createTime: String? = null,
        var updateByName: String? = null,
        var updateTime: String? = null,
        var version: String? = null,
        var id: Long? = null
)

/*
 * Holds one catalogue tree node, with its contents and child nodes of the same type; either list
 * may be null.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

data class CatalogueInfoBean(
    var catalogueCode: String?,
    var catalogueTitle: String?,
    var childCatalogueInfos: List<CatalogueInfoBean>?,
    var contents: List<CatalogueContentBean>?
):Serializable

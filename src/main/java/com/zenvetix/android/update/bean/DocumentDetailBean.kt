/*
 * Holds one document's code, name, link, access stencil and catalogue entries as a serializable
 * value object whose fields may all be null.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

data class DocumentDetailBean(
    var documentCode: String?,
    var documentName: String?,
    var linkAddress: String?,
    var accessStencil: TerminalEnumBean?,
    var catalogueInfos: MutableList<CatalogueInfoBean>?
): Serializable

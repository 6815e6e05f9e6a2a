/*
 * Serializable document summary with the same fields as DocumentDetailBean except the catalogue
 * list.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

data class DocumentListBean(
    var documentCode: String?,
    var documentName: String?,
    var linkAddress: String?,
    var accessStencil: TerminalEnumBean?
): Serializable

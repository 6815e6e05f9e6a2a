/*
 * Holds one named link inside a catalogue, with its type given as a TerminalEnumBean; all fields
 * may be null.
 */
package com.zenvetix.android.update.bean

import java.io.Serializable

data class CatalogueContentBean(
    var contentName: String?,
    var linkAddress: String?,
    var contentType: TerminalEnumBean?
) : Serializable

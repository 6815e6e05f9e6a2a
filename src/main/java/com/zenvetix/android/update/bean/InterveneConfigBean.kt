/*
 * Holds a nullable version number and a nullable list of intervention switch settings.
 */
package com.zenvetix.android.update.bean

data class InterveneConfigBean (
    val version:Int?,
    val list:List<InterveneSwitchBean>?
    )

/*
 * Records one user operation on an agreement, with its time, type and device details.
 */
package com.zenvetix.android.update.bean

import android.os.Build

/**
 * The first four are required and non-null; deviceModel defaults to brand and model joined by an
 * underscore, so brand X and model Y give "X_Y".
 */
data class ConsultativeRecordReq(
        var userId: String,
        var operationTime: String,
        var consultativeCode: String,
        var operationType: String,
        var version: String? = null,
        var deviceId: String? = null,
        var deviceModel: String? = Build.BRAND + "_" + Build.MODEL,
        var popUpsAgree: Boolean? = null
)

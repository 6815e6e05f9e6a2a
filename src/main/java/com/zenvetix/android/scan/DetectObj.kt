package com.zenvetix.android.scan

/**
 * An object found in a picture, as ScanResultCallBack.onObjectResult hands it on.
 */
class DetectObj

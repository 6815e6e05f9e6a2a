package com.zenvetix.android.update.bean

/**
 * 版本更新策略
 **/
data class UpdateOptionReq(var upgradeStatus: String? = null,
                           var updateStrategy: String? = null,
                           var grayLevelStrategy: String? = null,
                           var grayScopeStrategy: String? = null)

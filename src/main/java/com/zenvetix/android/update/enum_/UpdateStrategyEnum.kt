/*
 * Upgrade prompt strategies, coded 0 for forced through 3 for no prompt.
 */
package com.zenvetix.android.update.enum_

/**
 * 升级策略-枚举
 **/
 enum class UpdateStrategyEnum (var code: Int, var des: String){
    CONSTRAINT(0, "强制升级"),
    STRENGTHEN(1, "强提示升级"),
    WEAK_HINT(2, "弱提示升级"),
    NO_PROMPT(3, "不提示升级")
}

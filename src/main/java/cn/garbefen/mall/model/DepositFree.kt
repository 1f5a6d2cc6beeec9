/*
 * Carries a button's label, action code and target URL, with defaults.
 */
package cn.garbefen.mall.model

data class DepositFree(val buttonText: String = "去认证",
                       val buttonAction: Int = 1, // 1去认证
                       val buttonUrl: String = "") // 去认证url

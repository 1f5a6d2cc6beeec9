/*
 * Concrete class for RespWrapper with HomeAdvs, adding no members.
 */
package cn.garbefen.mall.model

class HomeAdvsResp : RespWrapper<HomeAdvs>()

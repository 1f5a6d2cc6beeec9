package cn.garbefen.mall.model

package cn.garbefen.mall.model

//包装类
data class BrandWrapper(
        val alphabet: List<String> = emptyList(),
        val brands: List<BrandItem> = emptyList()
)

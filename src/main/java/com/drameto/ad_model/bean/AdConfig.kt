package com.drameto.ad_model.bean

/**
 * All values are strings; ad_refresh defaults to "10" and flow_control to "0".
 */
data class AdConfig(val flow_control: String = "0", //流量模式（启动）广告请求间隔控制
                    val home_native: String = "1",//列表页上方 原生广告策略
                    val list_native: String = "1", //列表页列表 原生广告策略
                    val result_native: String = "1", //结果页下方 原生广告策略
                    val open: String = "1",//开屏 广告策略
                    val link_inter: String = "1", //点击触发插屏
                    val dis_link: String = "1", //原生广告轮范次数间隔
                    val ad_refresh: String = "10" //间隔多长时间刷新原生广告id
)

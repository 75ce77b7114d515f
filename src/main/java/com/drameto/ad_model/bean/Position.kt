package com.drameto.ad_model.bean

/**
 *  { "pos_id": "11系统广后台插屏", "adv": "xf", "ad_type": 1 },
 * @property pos_id String 系统广后台插屏
 * @property adv String 广告平台 googledfp facebook xf
 * @property ad_type Int 1插屏 2开屏 3banner
 * @property type_ratio Int 广告位点击率
 */
data class Position(
    val ad_type: Int,
    val adv: String,
    var pos_id: String,
    val ratio: Int,
    val type_ratio: Int,
    //下列是本地定义参数
    var positionId: String,//当前广告位类型 1启动页广告 2系统后台广告 等
    var order: Int,//当前广告位置
    var order_config: Int//配置优先级
)

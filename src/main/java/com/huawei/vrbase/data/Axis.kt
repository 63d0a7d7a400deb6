package com.huawei.vrbase.data

/**
 * @class Axis
 * 3軸座標に対して、軸定義のenum。
 */
enum class Axis {
    /**
     * X軸
     */
    X,

    /**
     * Y軸
     */
    Y,

    /**
     * Z軸
     */
    Z
}

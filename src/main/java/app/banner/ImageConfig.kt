/*
 * Holds one image's display settings in a serializable object. The nullable constructor fills
 * missing values with defaults and delegates to the full constructor, which assigns each field
 * once.
 */
package app.banner

import java.io.Serializable

/**
 * 图片配置类
 * 用于存储每个图片的详细配置信息，支持部分字段为空。
 */
class ImageConfig : Serializable {
    val imageUrl: String // 图片链接
    val dynamicImgUrl: String // 动态图URL
    val dynamicImgType: Int // 动态图类型
    /**
     * Through the nullable constructor, a null dynamicImgType becomes 0 and a null showType
     * becomes 1.
     */
    val showType: Int // 显示模式

    /**
     * 构造函数，为空的字段使用默认值。
     * @param imageUrl 图片链接
     */
    constructor(imageUrl: String, dynamicImgUrl: String?, dynamicImgType: Int?, showType: Int?) :
            this(imageUrl, dynamicImgUrl ?: "", dynamicImgType ?: 0, showType ?: 1)

    constructor(imageUrl: String, dynamicImgUrl: String, dynamicImgType: Int, showType: Int) {
        this.imageUrl = imageUrl
        this.dynamicImgUrl = dynamicImgUrl
        this.dynamicImgType = dynamicImgType
        this.showType = showType
    }
}

/*
 * Closed set of recognition languages; its private constructor leaves Chinese as the only
 * instance.
 */
package speech

abstract class Language private constructor(
    private val name: String,
    private val pid: Int
) {
    object Chinese : Language("zh_CN", 1537)
}

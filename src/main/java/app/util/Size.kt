/*
 * Mutable width-height pair. getZero returns one shared instance, so changing it affects every
 * caller.
 */
package app.util

class Size(@JvmField var width:Int = 0, @JvmField var height:Int = 0) {
    companion object {
        private val ZERO: Size = Size()
        fun getZero(): app.util.Size {
            return ZERO
        }
    }

}

package en

import okio.ByteString
import okio.ByteString.Companion.decodeHex

/** Okio's ByteString under the short names its callers use. */
class f_2(val byteString: ByteString) {
    /** hex */
    fun i(): String = byteString.hex()

    /** md5 */
    fun l(): f_2 = f_2(byteString.md5())

    /** toByteArray */
    fun u(): ByteArray = byteString.toByteArray()

    companion object d {
        /** of */
        fun e(vararg bytes: Byte): f_2 = f_2(ByteString.of(*bytes))

        /** decodeHex */
        fun b(hex: String): f_2 = f_2(hex.decodeHex())

        /** decodeHex, as an extension */
        @JvmName("decodeHexOf")
        fun String.b(): f_2 = f_2(decodeHex())
    }
}

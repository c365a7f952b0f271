package app.share

import android.util.Base64

/**
 * Text form of bytes for signing strings: Base64 without line breaks.
 */
object ShareCodec {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}

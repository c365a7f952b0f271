/*
 * Hashes raw bytes, or a string's UTF-8 bytes, with MD5 through okio and returns lowercase hex;
 * any failure is logged and yields an empty string instead of throwing.
 */
package app.coroutine

import app.log.Timber
import okio.ByteString

object Md5Util {
    @Deprecated(
        "moved to extension function",
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith("String.md5()", "import com.app.hero.library.md5")
    )
    operator fun invoke(str: String): String {
        return md5Bytes(str.toByteArray())
    }

    fun md5Bytes(bytes: ByteArray): String {
        return try {
            ByteString.of(*bytes).md5().hex()
        } catch (e: Exception) {
            Timber.Forest.error(e, "md5: $bytes")
            ""
        }
    }
}

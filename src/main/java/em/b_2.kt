package em

import net.lingala.zip4j.ZipFile

/** zip4j's ZipFile under the short names its callers use. */
class b_2(path: String) {
    private val zip = ZipFile(path)

    /** isValidZipFile */
    fun h(): Boolean = zip.isValidZipFile

    /** isEncrypted */
    fun g(): Boolean = zip.isEncrypted

    /** setPassword */
    fun j(password: String) = zip.setPassword(password.toCharArray())

    /** extractAll */
    fun c(destination: String) = zip.extractAll(destination)
}

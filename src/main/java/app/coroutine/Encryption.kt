/*
 * Encrypts and decrypts byte arrays, hex strings, files and streams through KCryptor. Data counts
 * as encrypted when KCryptor recognises its first 16 bytes. The byte-array helpers skip empty or
 * already-encrypted input when encrypting, and pass plain input through when decrypting unless the
 * check is disabled. File helpers go through transformFile. Stream helpers peek at the header and,
 * if it is encrypted, buffer the whole content in memory.
 */
package app.coroutine

import com.welrafen.kcrypt.KCryptor
import okio.BufferedSource
import okio.ByteString
import okio.ByteString.Companion.decodeHex
import okio.buffer
import okio.source
import java.io.File
import java.io.IOException
import java.io.InputStream
import logging.Logger

fun ByteArray.encryptBytes(): ByteArray {
    return if (isEmpty() || isEncrypted()) this else KCryptor.encrypt(this)
}

fun ByteArray.decryptBytes(checkEncrypted: Boolean = true): ByteArray {
    return if (isEmpty() || (checkEncrypted && !isEncrypted())) this else KCryptor.decrypt(this)
}

fun ByteArray.isEncrypted(): Boolean {
    return if (isEmpty() || size < 16) false else KCryptor.isEncrypted(copyOf(16))
}

fun ByteArray.decryptToString(checkEncrypted: Boolean = true): String {
    if (isEmpty()) return ""
    if (checkEncrypted && !isEncrypted()) return String(this)
    val decrypted = String(KCryptor.decrypt(this))
    if (Logger.treeCount > 0) Logger.i("decryptToString: ${decrypted.length} chars")
    return decrypted
}

fun String.encryptString(): String {
    val bytes = toByteArray().encryptBytes()
    return ByteString.of(*bytes).hex()
}

fun String.decryptHexString(): String {
    return decodeHex().toByteArray().decryptToString()
}

/**
 * With the default file argument, the receiver is rewritten in place.
 */
fun File.decryptFile(file: File = this, check: Boolean = true): Boolean {
    return transformFile(file, false, check)
}

fun File.encryptFile(file: File = this, check: Boolean = true): Boolean {
    return transformFile(file, true, check)
}

@Throws(IOException::class)
fun BufferedSource.decryptBufferedSource(): BufferedSource =
    if (peek().use { it.isEncryptedSource() }) {
        // Encrypted content is read fully into memory, and the original source is then closed by
        // use.
        use { it.readByteArray().decryptBytes().inputStream().source().buffer() }
    } else this

@Throws(IOException::class)
fun InputStream.decryptStream(): InputStream {
    val source = source().buffer()
    return if (source.peek().use { it.isEncryptedSource() }) {
        source.use { it.readByteArray().decryptBytes().inputStream() }
    } else source.inputStream()
}

private fun File.transformFile(file: File, encrypt: Boolean = true, check: Boolean = true): Boolean {
    if (length() <= 0) return false
    val t0 = System.currentTimeMillis()
    val success = try {
        if (this != file && file.exists() && !file.isDirectory) {
            file.delete()
        }
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }
        val bytes = readBytes()
        val isEncrypted = bytes.isEncrypted()
        // With check=true, already-encrypted bytes are not re-encrypted and plain bytes are not
        // decrypted. With check=false, decryptBytes decrypts regardless. Unchanged bytes are still
        // written, so a distinct target receives a copy.
        val newBytes = if (encrypt && (!check || !isEncrypted)) {
            bytes.encryptBytes()
        } else if (!encrypt && (!check || isEncrypted)) {
            bytes.decryptBytes(check)
        } else bytes
        // Written to a temporary file first, then moved over the target.
        val newFile = File("$file.crypting")
        newFile.writeBytes(newBytes)
        val renamed = newFile.renameTo(file)
        // A failed rename removes the temporary file so it is not left behind, and the result is
        // false.
        if (!renamed) newFile.delete()
        renamed
    } catch (e: Exception) {
        if (Logger.treeCount > 0) Logger.e(e, "$this encrypt[$encrypt] to [$file] error")
        false
    }
    val t1 = System.currentTimeMillis()
    if (Logger.treeCount > 0) Logger.i("$this encrypt[$encrypt] to [$file] took: ${t1 - t0}ms")
    return success
}

private fun BufferedSource.isEncryptedSource(): Boolean {
    var encrypted = false
    try {
        // Fewer than 16 available bytes makes readByteArray throw, which is caught and treated as
        // not encrypted.
        encrypted = readByteArray(16L).isEncrypted()
    } catch (e: Exception) {
        Logger.e(e, "BufferedSource.isEncrypted()")
    }
    return encrypted
}

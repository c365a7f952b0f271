package crypto

import app.util.FileCipher
import java.io.File

/** Writes this file's content, decrypted when it is in FileCipher's format, to [dest]. */
fun File.decryptFile(dest: File) {
    FileCipher.decryptFile(path, dest.path)
}

fun File.decryptTo(dest: File) = decryptFile(dest)

/** Writes this file's content to [dest] in FileCipher's encrypted format. */
fun File.encryptFile(dest: File) {
    copyTo(dest, overwrite = true)
    FileCipher.encryptFile(dest.path)
}

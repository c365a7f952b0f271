/*
 * A download handler that writes the shadow file into the real file, decrypting or encrypting it
 * as the constructor flag says, and then deletes the shadow.
 */
package com.app.hero.model

import app.download.DownloadHandler
import crypto.decryptFile
import crypto.encryptFile
import java.io.File

internal sealed class FileCrypter(private val decrypt: Boolean) : DownloadHandler {

    override fun process(shadow: File, real: File) {
        if (decrypt) shadow.decryptFile(real)
        else shadow.encryptFile(real)
        shadow.delete()
    }
}

package util

import android.view.View
import android.view.ViewGroup
import app.coroutine.decryptFile
import app.log.Timber
import java.io.File
import java.io.InputStream
import app.coroutine.decryptBytes as decryptByteArray

inline fun timber.log.Timber.Forest.warn(lazyMessage: () -> String) {
    if (Timber.treeCount() > 0) Timber.warn(lazyMessage())
}

inline fun timber.log.Timber.Forest.logD(lazyMessage: () -> String) {
    if (Timber.treeCount() > 0) Timber.d(lazyMessage())
}

/** Removes this view from the group that holds it, if any. */
fun View.detachFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/** The whole stream, decrypted when it is in KCryptor's format. */
fun InputStream.decryptBytes(): ByteArray = readBytes().decryptByteArray()

/** Writes [src] decrypted to [dest]; false when [src] is empty or the write failed. */
fun decryptFileChecked(src: File, dest: File): Boolean = src.decryptFile(dest)

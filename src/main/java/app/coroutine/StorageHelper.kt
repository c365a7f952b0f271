/*
 * Holds app storage paths resolved once from a Context, and wraps zip extraction and directory
 * cleanup with zip4j and Apache Commons IO. initPaths must run before cacheDir, filesDir or the
 * path builders are read, or the lateinit fields throw. The try-style methods log failures and
 * report them as false instead of throwing.
 */
package app.coroutine

import android.content.Context
import android.os.Environment
import app.log.Timber
import net.lingala.zip4j.ZipFile
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException

object StorageHelper {
    lateinit var cacheDir: String
        private set
    lateinit var filesDir: String
        private set
    private lateinit var externalCacheDirPath: String
    private lateinit var externalFilesDirPath: String
    private lateinit var externalPicturesDirPath: String
    lateinit var directoryPicturesRelative: String
        private set

    /**
     * Returns false for an invalid archive, a wrong password or any extraction error; the password
     * is applied only when the archive is encrypted.
     */
    fun unzip(srcPath: String, dstPath: String, password: String = ""): Boolean {
        var result = false
        try {
            with(ZipFile(srcPath)) {
                if (!isValidZipFile) throw RuntimeException("InValidZipFile")
                if (isEncrypted) setPassword(password.toCharArray())
                extractAll(dstPath)
                result = true
            }
        } catch (e: Exception) {
            Timber.error(e, "unZip")
        }

        return result
    }

    /**
     * Each stored directory ends with a separator, so cachePath("a", "b") yields cacheDir + "a/b",
     * and no arguments yield cacheDir itself.
     */
    fun cachePath(vararg name: String) = cacheDir + name.joinToString(File.separator)

    fun filesPath(vararg name: String) = filesDir + name.joinToString(File.separator)

    @Throws(IOException::class)
    fun clearDirectory(directory: File) {
        FileUtils.cleanDirectory(directory)
    }

    fun tryClearDirectoryPath(directory: String) = tryClearDirectory(File(directory))

    /**
     * Returns true only when cleaning finishes without throwing; the exception is logged.
     */
    fun tryClearDirectory(directory: File): Boolean {
        var result = false
        try {
            clearDirectory(directory)
            result = true
        } catch (e: Exception) {
            Timber.error(e, "runBoolean runBoolean")
        }

        return result
    }

    fun deleteFile(file: File) = FileUtils.deleteQuietly(file)

    fun deleteFilePath(name: String) = deleteFile(File(name))

    /**
     * The walk includes this file itself and goes top-down, so the first regular file whose name
     * matches ignoring case wins; directories never match.
     */
    infix fun File.findFile(name: String): File? {
        for (file in walkTopDown()) {
            if (file.isFile && file.name.equals(name, true))
                return file
        }

        return null
    }

    /**
     * A missing path or a plain file returns false without attempting deletion.
     */
    infix fun deleteDirectory(file: File): Boolean {
        if (!file.exists() || !file.isDirectory) return false

        var result = false
        try {
            FileUtils.deleteDirectory(file)
            result = true
        } catch (e: Exception) {
            Timber.error(e, "runBoolean runBoolean")
        }

        return result
    }

    infix fun pathExists(filePath: String?): Boolean {
        if (filePath.isNullOrEmpty()) return false
        return File(filePath).exists()
    }

    fun cleanDirectory(directory: File) {
        FileUtils.cleanDirectory(directory)
    }

    fun initPaths(context: Context) {
        // Only directoryPicturesRelative is checked, so later calls with another Context keep the
        // first paths.
        if (this::directoryPicturesRelative.isInitialized) return

        // <ex-path-storage>/Pictures/heroOK
        directoryPicturesRelative = Environment.DIRECTORY_PICTURES + File.separator + "heroOK"
        externalPicturesDirPath = Environment.getExternalStoragePublicDirectory(directoryPicturesRelative)
                .canonicalPath + File.separator

        // <inner-path>/cache
        cacheDir = context.cacheDir.toString() + File.separator

        // <inner-path>/files
        filesDir = context.filesDir.toString() + File.separator

        // <storage-path>/Android/data/<packageName>/cache
        externalCacheDirPath = context.externalCacheDir.toString() + File.separator

        // <storage-path>/Android/data/<packageName>/files
        externalFilesDirPath = context.getExternalFilesDir(null).toString() + File.separator
    }
}

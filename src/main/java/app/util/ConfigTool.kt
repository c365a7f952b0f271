/*
 * Keeps the user-agreement flag and two version numbers in memory, backed by config.properties in
 * app-private storage. loadConfig has to run first: it reads the private file, or, if that fails,
 * the bundled asset of the same name, which it then saves privately. Each setter updates memory
 * first, then rewrites the whole file with one key changed through writeProperty. Read and write
 * errors are only logged.
 */
package app.util

import android.content.Context
import com.app.hero.ui.context.HeroApplication
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Enumeration
import java.util.Properties

object ConfigTool {

    /** The tool itself, under the name the Java callers read. */
    @JvmField
    val instance = this

    /**
     * False until loadConfig or setAccepted sets it.
     */
    private var accepted = false

    private var loaded = false

    /**
     * Both versions default to 0 when their key is absent.
     */
    private var serverVersion = 0
    private var currentVersion = 0

    /**
     * Reads the current file, sets key to value and stores everything back. If the read fails, the
     * stored file ends up holding only this key.
     */
    private fun writeProperty(context: Context, key: String, value: String) {
        val properties = Properties()
        try {
            val fis: FileInputStream = context.openFileInput("config.properties")
            properties.load(fis)
            fis.close()
        } catch (ex: Exception) {
            Logger.kLog("ConfigTool ---->>> saveProp() load err:" + ex.localizedMessage)
        }
        try {
            val prop_names: Enumeration<*> = properties.propertyNames()
            if (prop_names.hasMoreElements()) {
                while (prop_names.hasMoreElements()) {
                    val property_name = prop_names.nextElement() as String
                    if (property_name != key) {
                        properties.setProperty(property_name, properties.getProperty(property_name))
                    }
                }
            }
            properties.setProperty(key, value)
            val fos: FileOutputStream = context.openFileOutput("config.properties", Context.MODE_PRIVATE)
            properties.store(fos, null)
            fos.close()
        } catch (ex: Exception) {
            Logger.kLog("ConfigTool ---->>> saveProp()  err:" + ex.localizedMessage)
        }

    }

    /**
     * Memory is updated before the write, so isAccepted reports the new value even if saving
     * fails. The file stores 1 or 0.
     */
    fun setAccepted(context: Context, value: Boolean) {
        val v = if (value) "1" else "0"
        accepted = value
        writeProperty(context, "user_agreement", v)
    }

    /**
     * user_agreement must be present and numeric; otherwise the exception sends control to the
     * asset path. Only the value 1 counts as accepted.
     */
    fun loadConfig(context: Context) {
        val properties = Properties()
        try {
            val fis: FileInputStream = context.openFileInput("config.properties")
            properties.load(fis)
            val agreement = properties.getProperty("user_agreement")
            // Versions are parsed before the agreement check. A file with priviNixInfoServerVer=3
            // but no user_agreement keeps serverVersion 3, and the asset path saves 3 back. A
            // non-numeric version also falls back, leaving the later fields unchanged.
            serverVersion = if (properties.containsKey("priviNixInfoServerVer")) {
                properties.getProperty("priviNixInfoServerVer").toInt()
            } else 0
            currentVersion = if (properties.containsKey("priviNixInfoCurrVer")) {
                properties.getProperty("priviNixInfoCurrVer").toInt()
            } else 0
            Logger.kLog("ConfigTool ---->>> _isAccept:" + agreement + ", _priviNixInfoServerVer:" + serverVersion + ", _priviNixInfoCurrVer:" + currentVersion)
            fis.close()
            accepted = agreement.toInt() == 1
        } catch (e: Exception) {
            // no usable private copy yet: read the bundled defaults and store them privately
            try {
                val fis: InputStream = context.getAssets().open("config.properties")
                properties.load(fis)
                val agreement = properties.getProperty("user_agreement")
                fis.close()
                accepted = agreement.toInt() == 1
                // The private copy is rebuilt from the asset with both version keys set to the values held in memory.
                val fos: FileOutputStream = context.openFileOutput("config.properties", Context.MODE_PRIVATE)
                properties.setProperty("user_agreement", agreement)
                properties.setProperty("priviNixInfoServerVer", serverVersion.toString())
                properties.setProperty("priviNixInfoCurrVer", currentVersion.toString())
                properties.store(fos, null)
                fos.close()
            } catch (ex: Exception) {
                Logger.kLog("ConfigTool ---->>> init() assets err:" + ex.localizedMessage)
            }
        }
        loaded = true
    }

    fun isAccepted(): Boolean {
        return accepted
    }

    /**
     * Takes its context from the application, so callers need no Context. The value stays in
     * memory even if the write fails.
     */
    fun setCurrentVersion(ver: Int) {
        currentVersion = ver
        val context: Context = HeroApplication.getInstance().getApplicationContext()
        writeProperty(context, "priviNixInfoCurrVer", currentVersion.toString())
    }

    /**
     * Same pattern as setCurrentVersion, for priviNixInfoServerVer.
     */
    fun setServerVersion(ver: Int) {
        serverVersion = ver
        val context: Context = HeroApplication.getInstance().getApplicationContext()
        writeProperty(context, "priviNixInfoServerVer", serverVersion.toString())
    }

    /**
     * Marks the server version as current and persists only priviNixInfoCurrVer.
     */
    fun copyServerVersion() {
        currentVersion = serverVersion
        val context: Context = HeroApplication.getInstance().getApplicationContext()
        writeProperty(context, "priviNixInfoCurrVer", currentVersion.toString())
    }

    fun getCurrentVersion(): Int {
        return currentVersion
    }

    fun getServerVersion(): Int {
        return serverVersion
    }

}

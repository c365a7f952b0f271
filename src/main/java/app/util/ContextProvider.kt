package app.util

/**
 * Where the server's resource configuration text is cached (a DataCache path): the config that
 * ServerConfigManager writes just before it reloads ResourceConfig.
 */
object ContextProvider {
    @JvmField
    val instance = this

    fun getContext(): String = StorageUtil.instance.getServerConfigPath()
}

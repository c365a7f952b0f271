package app.util

/**
 * Where the server's resource configuration text is cached (a DataCache path).
 */
object ContextProvider {
    @JvmField
    val instance = this

    fun getContext(): String = "/config/resource_config"
}

package res

/** Resource helpers; the model layer installs how a resource key is digested into a file name. */
object Res {
    var digestSupplier: (String) -> String = { it }

    fun digest(text: String): String = digestSupplier(text)
}

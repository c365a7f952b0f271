package app.coroutine

/** A file name made from this text (a URL, a name): its MD5 in hex, the same for the same text. */
fun String.transformString(): String = Md5Util.md5Bytes(toByteArray())

@JvmName("transformText")
fun transformString(text: String): String = text.transformString()

package app.coroutine

/** A file name made from a url or text: the MD5 of its UTF-8 bytes, so any text gives a safe name. */
fun String.transformString(): String = Md5Util(this)

fun transformString(text: String): String = text.transformString()

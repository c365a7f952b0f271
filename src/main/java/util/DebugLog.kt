package util

/** A debug line made of [tag] and [parts], written only while debug logging is on. */
fun debugLog(tag: String, vararg parts: String) {
    if (Logger.getInstance().isEnabled()) {
        Logger.getInstance().debugLog(tag + " " + parts.joinToString(""))
    }
}

/*
 * Joins a domain and a path into a single URL string.
 */
package com.app.hero.model

// 完整URL = domain + path
// 如果domain为空，只使用path
object UrlJoiner {
    fun join(domain: String?, path: String?): String {
        return when {
            domain.isNullOrEmpty() && path.isNullOrEmpty() -> ""
            domain.isNullOrEmpty() && !path.isNullOrEmpty() -> path
            domain != null && path.isNullOrEmpty() -> domain
            isHttpUrl(path) -> path ?: ""
            else -> domain + path
        }
    }

    private fun isHttpUrl(url: String?): Boolean {
        return !url.isNullOrEmpty() && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///"))
    }
}

/*
 * Adds paging and deletion of login records, both filtered by login id and category.
 */
package app.chat.data

import app.chat.model.LoginRecord
import androidx.paging.PagingSource

abstract class LoginStore : EntityStore<LoginRecord>() {

    abstract fun pagingByCategory(loginId: String, category: Int): PagingSource<Int, LoginRecord>

    abstract suspend fun deleteForCategory(loginId: String, category: Int)
}

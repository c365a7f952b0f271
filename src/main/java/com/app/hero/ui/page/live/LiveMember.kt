package com.app.hero.ui.page.live

import com.app.hero.model.CachedModel

/**
 * A room member as the member info request returns it: the user and whether the current user
 * follows them (attention 1). The request sets [userId] to the user it asked for.
 */
data class LiveMember(
    @set:JvmName("assignUserId")
    var userId: String = "",
    val userName: String? = null,
    val attention: Int = 0,
) : CachedModel() {
    @get:JvmName("attentionFlag")
    val isAttention: Boolean
        get() = attention == 1

    fun isAttention(): Boolean = attention == 1

    fun setUserId(id: String) {
        userId = id
    }
}

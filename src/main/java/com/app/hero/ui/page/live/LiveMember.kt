package com.app.hero.ui.page.live

/**
 * A room member as the member info request returns it: the user and whether the current user
 * follows them (attention 1).
 */
data class LiveMember(
    val userId: String = "",
    val userName: String? = null,
    val attention: Int = 0,
) {
    @get:JvmName("attentionFlag")
    val isAttention: Boolean
        get() = attention == 1

    fun isAttention(): Boolean = attention == 1
}

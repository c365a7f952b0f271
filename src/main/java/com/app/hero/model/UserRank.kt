/*
 * User rank filters by their server value; an unknown value maps to All.
 */
package com.app.hero.model

enum class UserRank(val value: Int) {
    All(1), Member(2), Manager(3);

    companion object {
        fun findByValue(value: Int): UserRank =
                values().firstOrNull { it.value == value } ?: All
    }
}

/*
 * VIP levels by their server value, with -1 meaning Unknown.
 */
package com.app.hero.model

enum class VipLevel(val value: Int) {
    Unknown(-1),
    Normal(0),
    Honor(1),
    VIP(2);
}

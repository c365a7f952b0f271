/*
 * Host roles by their server value; the value 2 has no entry.
 */
package com.app.hero.model

enum class HostRole(val value: Int) {
    Normal(0),
    Compere(1),
    AIQA(3);
}

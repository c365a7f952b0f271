package com.app.hero.model

/**
 * All fields start at zero and are mutable, so holders of the same instance see each other's
 * updates.
 */
class Counters() {
    var total: Int = 0
    var count: Int = 0
    var rank: Int = 0
}

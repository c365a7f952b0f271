/*
 * Exposes nullable stage numbers alongside the AIQAAction contract.
 */
package com.app.hero.ui.page.live.utils

interface StageInfo: AIQAAction {
    val level: Int?
    val ratio: Float?
    val count: Int?
    val limit: Int?
    val max: Int?
    val min: Int?
    val total: Int?
}

/*
 * Read-only view of a seat: its level, index, metric snapshot and counters.
 */
package com.app.hero.model

import app.speech.task.SpeechTaskManager

interface SeatInfo {
    val level: Int
    val index: Int
    val seat: SpeechTaskManager.MetricSnapshot
    val stats: Counters
}

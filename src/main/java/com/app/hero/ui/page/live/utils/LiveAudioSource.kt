/*
 * Combines AIQAAction and ResourceSpec into one audio source type whose descriptive fields are all
 * nullable while the looping flag is always set.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ResourceSpec

interface LiveAudioSource : AIQAAction, ResourceSpec {
    val audioId: String?
    val url2: String?
    val title: String?
    val type: Int?
    val priority: Int?
    val isLooping: Boolean
}

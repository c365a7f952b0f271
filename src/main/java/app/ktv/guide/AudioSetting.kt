/*
 * Closed set of audio choices: a default, a volume level, public visibility, or on or off.
 */
package app.ktv.guide

sealed interface AudioSetting {
    object Default : AudioSetting
    class Volume(val volume: Float) : AudioSetting
    class PublicVisibility(val isPublic: Boolean) : AudioSetting
    object On : AudioSetting
    object Off : AudioSetting
}

package convert

import kotlin.math.roundToInt

/** A volume of 0 to 1 as the 0 to 100 level the session settings keep. */
fun toVolumeLevel(volume: Float): Int = (volume.coerceIn(0f, 1f) * 100).roundToInt()

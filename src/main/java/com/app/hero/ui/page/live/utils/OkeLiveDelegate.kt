package com.app.hero.ui.page.live.utils

import app.log.AppLog
import audio.VocalVolumeController
import com.welrafen.okelive.OkeLive
import kotlin.reflect.KProperty

/**
 * An OkeLive serves as a property delegate: the name of the delegated property picks the OkeLive
 * setting that is read or written. "eq" is not supported yet and reads as 0.
 */
@Suppress("UNCHECKED_CAST")
operator fun <T> OkeLive.getValue(thisRef: Any?, property: KProperty<*>): T = when (property.name) {
    "phoneMonitorOn" -> getPhoneMonitorOn()
    "volumeScale" -> getVolumeScale()
    "highDefinition" -> getHighDefinition()
    "key" -> getKey()
    "recordVolume" -> getRecordVolume()
    "useLeadSong" -> getUseLeadSong()
    "leadSongPublic" -> getLeadSongPublic()
    "reverbGain" -> getReverbGain()
    "is16kBufOut" -> is16kBufOut()
    "eq" -> 0.0f.also { AppLog.i("[${property.name}] unsupported yet~") }
    "leadSongVolume" -> getLeadSongVolume()
    "amationVolume" -> getAmationVolume()
    "isLooping" -> isLooping()
    else -> throw IllegalArgumentException("unsupported property ${property.name}")
} as T

/**
 * With the vocal boost on, a record volume is raised by half (at most 1.5) and the reverb gain is
 * fixed at 0.58.
 */
operator fun <T> OkeLive.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    val boost = VocalVolumeController.getInstance().isBoostEnabled()
    when (property.name) {
        "phoneMonitorOn" -> setPhoneMonitorOn(value as Boolean)
        "volumeScale" -> setVolumeScale(value as Float)
        "highDefinition" -> setHighDefinition(value as Boolean)
        "key" -> setKey(value as Int)
        "recordVolume" -> setRecordVolume(if (boost) ((value as Float) * 1.5f).coerceAtMost(1.5f) else value as Float)
        "useLeadSong" -> setUseLeadSong(value as Boolean)
        "leadSongPublic" -> setLeadSongPublic(value as Boolean)
        "reverbGain" -> setReverbGain(if (boost) 0.58f else value as Float)
        "is16kBufOut" -> set16kBufOut(value as Boolean)
        "eq" -> AppLog.i("[${property.name}] unsupported yet~")
        "leadSongVolume" -> setLeadSongVolume(value as Float)
        "amationVolume" -> setAmationVolume(value as Float)
        "isLooping" -> setLooping(value as Boolean)
        else -> throw IllegalArgumentException("unsupported property ${property.name}")
    }
}

package com.app.hero.model

import app.banner.ImageConfig

/**
 * A song in a room's queue with the user who requested it.
 */
interface LiveSong {
    val iid: Long
    val uid: Long
    val songId: String
    val songName: String
    val songArtist: String
    val userGender: Int
    val userName: String
    val userAvatar: String
    val userLevel: Int
    val lrcType: Int
    val micType: HostRole
    val singType: LiveSongAlbum
    val songTime: Float
    val songType: Int
    val fashionShowImageUrl: String?
    val fashionShowBgUrl: String?
    val fashionShowBgPlayId: Int?
    val fashionShowBgIsCoverShow: Boolean?
    val speechP: String?
    val isOrgSongOpen: Boolean
    val questionWebZipUrl: String?
    val questionWebZipVersion: Int
    val specifyTip: String?
    val recommend: String?
    val showTime: Boolean
    val timeDifferenceOrZero: Float
    val isBackUpsSongOrZero: Int
    val videoIdStrOrEmpty: String

    val userId: String
        get() = uid.toString()

    /** A song without an id ("0" or empty) cannot be sung. */
    val isValid: Boolean
        get() = songId.isNotEmpty() && songId != "0"

    /** Tells this queue entry apart from the others. */
    val liveSongTag: Int
        get() = iid.hashCode()

    /** The requester's fashion show; a cover show has showType 2. */
    val figureShow: ImageConfig?
        get() = fashionShowImageUrl?.let {
            ImageConfig(it, fashionShowBgUrl, fashionShowBgPlayId, if (fashionShowBgIsCoverShow == true) 2 else 1)
        }

    val hostRole: HostRole
        get() = micType

    val songAlbum: LiveSongAlbum
        get() = singType

    val songSourceType: Int
        get() = songType

    val songLrcType: Int
        get() = lrcType
}

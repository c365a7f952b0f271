package bean

/**
 * A background music song as the host's music lists hand it to the room player: its unique [name]
 * (the list id, e.g. "v2_" + song id), what is shown of it, its source type and where it plays from.
 */
class MusicBean {
    var name: String? = null
    var cover: String? = null
    var songName: String? = null
    var singer: String? = null
    var songType: Int = 0
    var duration: Int = 0
    var playUrl: String? = null
}

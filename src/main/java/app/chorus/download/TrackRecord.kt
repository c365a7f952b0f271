/*
 * Serializable record of a track's title, path, size and position.
 */
package app.chorus.download

import java.io.Serializable

class TrackRecord : Serializable {

    var position: Long = 0

    var size: Long = 0

    var title: String = ""
    var path: String = ""
}

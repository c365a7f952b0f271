/*
 * Serializable note record built by NoteRepository and read from fragment arguments.
 */
package app.ktv.note

import java.io.Serializable

class NoteInfo2 : Serializable {
    var id: Int = -1
    var type: Int = 1
    var url: String = ""
    var title: String = ""
    var subtitle: String = ""
}

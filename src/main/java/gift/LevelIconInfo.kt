package gift

/**
 * The frame images of a user level as the older room screens take them: one image per edge and
 * corner.
 */
class LevelIconInfo {
    var top: String? = null
    var topLeft: String? = null
    var topRight: String? = null
    var bottom: String? = null
    var bottomLeft: String? = null
    var bottomRight: String? = null
    var left: String? = null
    var right: String? = null
}

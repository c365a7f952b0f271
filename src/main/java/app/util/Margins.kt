/*
 * Plain mutable holder of four edge sizes plus title and subtitle.
 */
package app.util

class Margins {
    var top: Int = 0
    var bottom: Int = 0
    var start: Int = 0
    var end: Int = 0
    var title = ""
    var subtitle = ""
}

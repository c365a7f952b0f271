/*
 * One banner entry: an image path appended to baseUrl, plus a tap link.
 */
package app.live.adpoint

//推广图item
class AdPointItem {
    var id = 0
    var imageUrl = ""
    var linkUrl = ""
}

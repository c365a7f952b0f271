/*
 * Measures text: Levenshtein edit distance and a similarity score derived from it, plus emoji and
 * symbol checks that decide whether a string reads as plain text. The emoji helpers walk the
 * string by code point, stepping one or two UTF-16 chars at a time, and share the fixed ranges in
 * isEmojiCodePoint. isPlainText calls them after stripping spaces and line breaks.
 */
package app.util

fun String.levenshteinDistance(rhs: CharSequence): Int {
    val lhsLength = this.length
    val rhsLength = rhs.length

    // Keeps only two rows, indexed by position in the receiver; cost starts as the distance from
    // an empty rhs, so an empty rhs gives the receiver's length.
    var cost = IntArray(lhsLength + 1) { it }
    var newCost = IntArray(lhsLength + 1) { 0 }

    for (i in 1..rhsLength) {
        newCost[0] = i

        for (j in 1..lhsLength) {
            val match = if (this[j - 1] == rhs[i - 1]) 0 else 1

            val costReplace = cost[j - 1] + match
            val costInsert = cost[j] + 1
            val costDelete = newCost[j - 1] + 1

            newCost[j] = minOf(costInsert, costDelete, costReplace)
        }

        // Swapping leaves the row just computed in cost, which is why the result is read from
        // cost.
        val swap = cost
        cost = newCost
        newCost = swap
    }

    return cost[lhsLength]
}

fun String.similarity(str2: String): Double
{
    val distance = levenshteinDistance(str2)
    val maxLength = maxOf(length, str2.length)
    // One minus distance over the longer length: "kitten" against "sitting" has distance 3 and
    // length 7, giving 4/7, about 0.571; two empty strings give 1.0.
    return if (maxLength > 0) {(maxLength - distance).toDouble() / maxLength.toDouble()} else 1.0
}

fun String.hasColonAfterEmoji(): Boolean
{
    var i = 0
    val len = length

    while (i < len) {
        val point = this.codePointAt(i)
        if (isEmojiCodePoint(point)) {
            val nextIndex = i + Character.charCount(point)
            if (nextIndex < len) {
                val next = this[nextIndex]
                // Only the char directly after the emoji counts, either ASCII or fullwidth colon.
                if (next == ':' || next == '：') {
                    return true
                }
            }
        }
        i += Character.charCount(point)
    }
    return false
}

fun String.countEmoji(): Int {
    var count = 0
    var i = 0
    val len = length

    while (i < len) {
        val codePoint = codePointAt(i)

        if (isEmojiCodePoint(codePoint)) {
            count++
        }

        i += Character.charCount(codePoint)
    }

    return count
}

private fun isEmojiCodePoint(codePoint: Int): Boolean {
    return (codePoint in 0x1F300..0x1F5FF) ||  // Miscellaneous Symbols and Pictographs
            (codePoint in 0x1F600..0x1F64F) ||  // Emoticons
            (codePoint in 0x1F680..0x1F6FF) ||  // Transport and Map Symbols
            (codePoint in 0x1F700..0x1F77F) ||  // Alchemical Symbols
            (codePoint in 0x1F780..0x1F7FF) ||  // Geometric Shapes Extended
            (codePoint in 0x1F800..0x1F8FF) ||  // Supplemental Arrows-C
            (codePoint in 0x1F900..0x1F9FF) ||  // Supplemental Symbols and Pictographs
            (codePoint in 0x1FA00..0x1FAFF) ||  // Chess Symbols, Symbols and Pictographs Extended-A
            (codePoint in 0x2600..0x26FF)   ||  // Miscellaneous Symbols
            (codePoint in 0x2700..0x27BF)   ||  // Dingbats
            (codePoint in 0x2300..0x23FF)   ||  // Miscellaneous Technical
            (codePoint in 0xFE00..0xFE0F)   ||  // Variation Selectors
            (codePoint in 0x1F1E6..0x1F1FF) ||  // Regional Indicator Symbols (flags)
            codePoint == 0x200D               // Zero Width Joiner
}

fun String.isEmojiOnly(): Boolean {
    var hasEmoji = false
    var i = 0
    val len = length

    while (i < len) {
        val codePoint = codePointAt(i)

        if (isEmojiCodePoint(codePoint)) {
            hasEmoji = true
        } else {
            return false
        }

        i += Character.charCount(codePoint)
    }
    // An empty string has no emoji, so it gives false.
    return hasEmoji
}

fun String.isPlainText(): Boolean {

    // A string with a colon returns here, skipping every check below; it is plain text when a
    // colon is not preceded by one of the lookbehind's three characters, or follows an emoji.
    if (this.contains(":") || this.contains("：")) {
        val colonRegex = Regex("(?<![男女合])[:：]")
        return colonRegex.containsMatchIn(this) || hasColonAfterEmoji()
    }

    val content = this.replace(" ", "").replace("\n", "").replace("\r", "")

    if (content.isEmpty()) { return false }

    if(content.isEmojiOnly()){ return false }

    var p = content.countEmoji()

    var q = content.length

    // p counts code points while q counts UTF-16 chars, so "a😀" gives 1/3 and is rejected, while
    // "ab😀" gives 1/4 and passes.
    if(q > 0 && p.toDouble()/q >= 0.3)
    {
        return false
    }
    // 순수한 특수문자
    val specialOnlyRegex = Regex("^[\u10e6\u2778\u2777\u2776\u27b4\u21ab\u21ac\u266a\u2669\u266b\u266c\u265a\u27b2\u25cf\ud808\udc39\ud808\udf7b\u219d\u0950!@#\\\$%^&*\uff5e~\u00b7\u3001<>?\u300a\u300b.\u3002]+\$")
    if (specialOnlyRegex.containsMatchIn(content)) {
        return false
    }

    // 일반 특수문자 30%
    val specialRegex = Regex("[\u10e6\u2778\u2777\u2776\u27b4\u21ab\u21ac\u266a\u2669\u266b\u266c\u265a\u27b2\u25cf\ud808\udc39\ud808\udf7b\u219d\u0950!@#\\\$%^&*\uff5e~\u00b7\u3001<>?\u300a\u300b.\u3002]")

    // Counts each symbol match; strictly more than 30% of the chars being symbols rejects the
    // string.
    val specialTotal = specialRegex.findAll(content).count()
    q = content.length
    if (q > 0 && specialTotal.toDouble()/q > 0.3) {
        return false
    }

    return true
}

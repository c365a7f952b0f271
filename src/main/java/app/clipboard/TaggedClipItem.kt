package app.clipboard

import android.content.ClipData

/**
 * 附带一个标签的 ClipData.Item。
 */
class TaggedClipItem(text: CharSequence?, private val tag: String) : ClipData.Item(text)

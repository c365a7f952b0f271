/*
 * Small top-level helpers that Kotlin compiles into the AppUtilsKt facade class: lenient JSON
 * readers, null-tolerant collection helpers, view and colour utilities, and bottom-sheet builders.
 * The JSON readers return 0, false, an empty string, null or an empty object when a key is missing
 * or JSON null. The numeric readers read the value as text through optStringValue, then keep only
 * its leading number through extractNumber. The collection helpers accept a null receiver and act
 * as they would on an empty collection.
 */
@file:JvmMultifileClass
@file:JvmName("AppUtilsKt")

package app.util

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.TextView
import app.chorus.download.UserSession
import com.app.hero.model.toStringValue
import com.app.hero.ui.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.lang.ref.WeakReference
import java.nio.Buffer
import kotlin.collections.elementAtOrNull

/**
 * Null gives 0; anything else is read through toString and extractNumber, so 42L and "42kg" both
 * give 42.
 */
fun Any?.toInt(): Int {
    return if (this != null) Integer.parseInt(this.toString().extractNumber()) else 0
}

/**
 * A missing or JSON-null key gives 0; otherwise the value's text keeps only its leading number, so
 * "12px" gives 12 and "abc" gives 0.
 */
fun JSONObject.optIntValue(key: String): Int {
   return if (!isNull(key)) {
        Integer.parseInt(optStringValue(key).extractNumber())
    } else 0
}

fun JSONObject.optLongValue(key: String): Long {
    return if (!isNull(key)) {
        optStringValue(key).extractNumber().toLong()
    } else 0L
}

/**
 * A null or unparsable string gives an empty object, through parseJsonObject.
 */
fun String?.toJsonObject(): JSONObject
{
    return parseJsonObject(this)
}

/**
 * Keys come in the order the object's keys() iterator returns them; a null object gives an empty
 * list.
 */
fun JSONObject?.keysList(): List<String>
{
    val result = mutableListOf<String>()

    if (this != null)
    {
        for (key in keys()) {
            result.add(key)
        }
    }
    return result
}

private val nullValue: Void? = null
fun <T> getNullValue(): T? {
    return null
}

/**
 * True uses GONE rather than INVISIBLE, so the view also gives up its layout space.
 */
fun View.setHidden(newValue: Boolean) {
    if (newValue) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
    }
}

/** The property form of setHidden: true while the view is GONE. */
var View.hidden: Boolean
    get() = visibility == View.GONE
    /**
     * Java sees this setter as applyHidden because the default name would clash with the
     * setHidden(View, boolean) function in the same facade.
     */
    @JvmName("applyHidden") set(value) {
        setHidden(value)
    }

/**
 * The box is the text layout's size plus the view's padding on each side; a null view gives
 * Size.getZero().
 */
fun TextView?.measureTextBox(): Size {
    if (this != null) {
        val layout = this.layout
        val boxHeight = layout.height + paddingTop + paddingBottom
        val boxWidth = layout.width + paddingStart + paddingEnd

        return Size(boxWidth, boxHeight)
    }

    return Size.getZero()
}

/**
 * Measures with a fresh Paint that has only the view's text size set, and truncates the width to
 * Int; a null activity gives 0.
 */
fun TextView.measureTextWidth(activity: Activity?): Int {
    return if (activity != null) {
        val paint = Paint()
        paint.textSize = textSize
        paint.measureText((text ?: "").toString()).toInt()
    } else 0
}

/**
 * Alpha runs from 0 to 1 and is scaled to 0..255, so 0.4f gives 102.
 */
fun colorOf(r: Int, g: Int, b: Int, alpha: Float): Int {
    return Color.argb((alpha * 255).toInt(), r, g, b)
}

/**
 * Finds only the first occurrence, with an exclusive end: "abcd".indexRange("bc") gives start 1
 * and end 3; null, empty or absent text gives a fresh SeekRange.
 */
fun String.indexRange(str: String?): SeekRange {
    if (str.isNullOrEmpty()) return SeekRange()
    val range = SeekRange()
    val index = indexOf(str)
    if (index != -1){
        range.start = index
        range.end = index + str.length
        return range
    }
    return SeekRange()
}

// Keeps the elements for which block returns false
fun <T> Collection<T>?.filterOut(block: (T) -> Boolean): Collection<T>
{
    // Always returns a new list, so the receiver is left unchanged.
    val result = mutableListOf<T>()
    if (this != null) {
        for (item in this) {
            if (!block(item)) result.add(item)
        }
    }
    return result
}

// block(a, b) returns true when a goes before b
fun <T> Collection<T>?.sortedWithPredicate(block: (T, T) -> Boolean): Collection<T>
{
    // The comparator asks block in both directions, and when neither element goes first it returns
    // 0, so the stable sort keeps such pairs in input order.
    val result = mutableListOf<T>()
    if (this != null) {
        result.addAll(this.sortedWith { o1, o2 ->
            if (block(o1, o2)) -1 else if (block(o2, o1)) 1 else 0
        })
    }
    return result
}

/**
 * Stops at the first item for which block returns false; block has still run on that item.
 */
fun <T> Collection<T>?.forEachWhile(block: (T) -> Boolean)
{
    val collection = this ?: return
    for(item in collection)
        if(!block(item)) break
}

/**
 * The index starts at 0 and counts only the items block has accepted, so it always matches the
 * item's position.
 */
fun <T> Collection<T>?.forEachIndexedWhile(block: (Int, T) -> Boolean)
{
    val collection = this ?: return
    var index = 0
    for(item in collection) {
        if(!block(index , item)) break
        ++index
    }
}

fun <T> Collection<T>?.firstOrNull(): T?
{
    return if (this != null && this.any()) this.first() else null
}

fun <T> Collection<T>?.lastOrNull(): T?
{
    return if (this != null && this.any()) this.last() else null
}

fun <T> Collection<T>?.elementAtOrNull(index: Int): T?
{
    // The explicit kotlin.collections import ranks the library's elementAtOrNull above this
    // same-package function, so this call does not recurse; a negative or too-large index gives
    // null.
    return this?.elementAtOrNull(index)
}

fun <T> WeakReference<T>?.getOrNull(): T?
{
    return this?.get()
}

/**
 * Null gives an empty string.
 */
fun ByteArray?.toUtf8String(): String {
    if(this == null) return ""

    return String(this, Charsets.UTF_8)
}

/**
 * An array counts as empty when its toStringValue text is empty once brackets and spaces are
 * removed.
 */
fun <T>isEmptyValue(input: T?): Boolean {
    if(input == null) return true
    when (input) {
        is CharSequence -> return input.isEmpty()

        is Collection<*> -> return input.isEmpty()

        is Map<*, *> -> return input.isEmpty()

        else -> {
            if (input.javaClass.isArray) {
                val arrayToString = input.toStringValue().replace("[", "")
                    .replace("]", "").replace(" ", "")
                return arrayToString.isEmpty()
            }
            when (input) {
                is Buffer -> return input.remaining() == 0

                is Array<*> -> return input.isEmpty()

                is Iterable<*> -> return !input.iterator().hasNext()

                is Emptyable -> return (input as Emptyable).isEmpty()
            }
        }
    }
    return true
}

fun <T>isNotEmptyValue(input: T?): Boolean {
    return !isEmptyValue(input)
}

fun <T>Any?.castOrNull(): T?
{
    return runCatching {  this as T }.getOrNull()
}

fun String.extractNumber(): String {
    // Matches optional leading whitespace, a sign, digits, an optional fraction and an optional
    // exponent. "12px" gives "12", and leading whitespace is left out of the result.
    val pattern = Regex("^\\s*([-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?)")
    val match = pattern.find(this)
    // Text that does not start with a number, such as "px12", gives "0", which callers then read
    // as 0.
    if(match == null)
        return "0"

    return match.groupValues[1]
}

/**
 * Keeps the colour's RGB and replaces its alpha, so withAlpha(0xFF112233.toInt(), 0.5f) gives
 * alpha 127 over RGB 0x112233.
 */
fun withAlpha(color: Int, alpha: Float): Int {
    val a = (alpha * 255).toInt()
    val r = Color.red(color)
    val g = Color.green(color)
    val b = Color.blue(color)
    return Color.argb(a, r, g, b)
}

/** This RGB colour with the given alpha, e.g. 0xc14d16.withAlpha(1f). */
@JvmName("colorWithAlpha")
fun Int.withAlpha(alpha: Float): Int = withAlpha(this, alpha)

private val transparentColor = colorOf(0, 0, 0, 0f)

/**
 * Only a String equal to "true" or "1", or an Int equal to 1, gives true; every other value gives
 * false.
 */
fun JSONObject.optBooleanValue(key: String): Boolean {

    var b = false

    if(!isNull(key))
    {
        if (get(key) is String) {
            val s= getString(key)

            b = s=="true" || s == "1"
        }

        if (get(key) is Int) {
            b = getInt(key) == 1
        }
    }

    return b
}

/**
 * Compares with equals, so two nulls are equal.
 */
fun <T> isEqualValue(v1: Comparable<T>?, v2: Comparable<T>?) = v1 == v2

/**
 * Any non-null value is turned into text, so the number 12 gives "12"; the numeric readers build
 * on this.
 */
fun JSONObject.optStringValue(key: String): String {
    return if (!isNull(key)) {
        get(key).toString()
    } else ""
}
/**
 * On the main thread compose runs at once; from any other thread it is posted and runs later, so
 * the caller cannot assume it has finished.
 */
fun runOnMain(compose: () -> Unit) {
    if(Looper.myLooper() == Looper.getMainLooper()) {
        compose()
    } else {
        Handler(Looper.getMainLooper()).post { compose() }
    }
}

        /**
         * Gives null when the key is missing, is JSON null or holds something other than an array.
         */
        fun JSONObject.optJsonArray(key: String): JSONArray? {
    return if (!isNull(key) && get(key) is JSONArray) {
        getJSONArray(key)
    } else {
        nullValue as JSONArray?
    }
}

/**
 * A null key, an absent key or a value that is not an object (JSON null included) gives a new
 * empty object.
 */
fun JSONObject.optJsonObject(key: String?): JSONObject {
    if (key != null && has(key)) {
        if (get(key) is JSONObject)
            return getJSONObject(key)
    }

    return parseJsonObject()
}

fun JSONArray.optJsonObjectAt(index: Int): JSONObject {
    // The bounds check makes an out-of-range index give an empty object instead of a
    // JSONException.
    return if (index >= 0 && index < length() && get(index) is JSONObject) {
        getJSONObject(index)
    } else {
        parseJsonObject()
    }
}

fun parseJsonObject(res: String? = null): JSONObject {
   if (res != null) {
       try {return JSONObject(res) }

       catch (e: Exception) {

           // A parse failure is logged and falls through to the empty object below.
           Timber.tag("error").e("Exception  happen   " + LiveEvent(e), e.message)

       }
   }

    return JSONObject("{}")
   }

/**
 * Builds a new array, receiver's elements first and then other's, leaving both inputs unchanged.
 */
fun JSONArray.concatArrays(other: JSONArray): JSONArray {
    val result = JSONArray()
    var i = 0

    while (i < length()) {
        result.put(get(i))
        i++
    }

    i = 0
    while (i < other.length()) {
        result.put(other.get(i))
        i++
    }
    return result
}

fun createBottomSheetDialog(activity: Activity): BottomSheetDialog {
    return BottomSheetDialog(activity, R.style.TransparentBottomSheetDialogTheme)
}

/**
 * Fills the whole window, on API 28 and up extends into the short-edge display cutout, dims behind
 * the sheet, and on API 30 and up draws behind the system bars with the status bar hidden until
 * the user swipes.
 */
fun createBottomSheetWithLayout(activity: Activity, id: Int): BottomSheetDialog {
    val dialog = BottomSheetDialog(activity, R.style.TransparentBottomSheetDialogTheme)

    dialog.setContentView(id)

    val layoutParams = WindowManager.LayoutParams()

    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
    {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    val window = dialog.window
    window?.attributes = layoutParams

    // Semi-transparent black background
    window?.setBackgroundDrawable(ColorDrawable(colorOf(0, 0, 0, 0.4f)))

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window?.setDecorFitsSystemWindows(false)
        window?.insetsController?.hide(WindowInsets.Type.statusBars())
        window?.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

     return dialog
}

/**
 * Gives null when UserSession has no instance.
 */
fun currentSessionId(): String? {
    val session = UserSession.getInstance()
    return session?.getSessionId()
}

/**
 * Joins with no separator, null as "null": concatToString("a", 1, null) gives "a1null".
 */
fun concatToString(vararg params: Any?) =
    params.joinToString ("")

/** This one value as text, as concatToString(value) gives it ("null" for null). */
fun Any?.concatToString(): String = concatToString(this)

package com.app.hero.model

import com.google.gson.FieldNamingStrategy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * The app's one Gson: JSON keys come from SerializedName, and Expose can keep a field out of
 * either direction.
 */
object GsonProvider {
    @JvmField
    val GSON: Gson = GsonBuilder()
        .setFieldNamingStrategy(FieldNamingStrategy { f ->
            f.getAnnotation(SerializedName::class.java)?.value ?: f.name
        })
        .addSerializationExclusionStrategy(AnnotationExclusion(true))
        .addDeserializationExclusionStrategy(AnnotationExclusion(false))
        .create()

    @JvmStatic
    fun gson(): Gson = GSON

    @JvmStatic
    fun getGson(): Gson = GSON

    /** Null for a null value or one that Gson cannot write. */
    @JvmStatic
    fun toJson(src: Any?): String? =
        if (src == null) null else runCatching { GSON.toJson(src) }.getOrNull()

    /** A string is read as JSON text; any other value is first written by Gson. */
    @JvmStatic
    fun toJsonObject(src: Any?): JSONObject? {
        val text = if (src is String) src else toJson(src)
        return text?.let { runCatching { JSONObject(it) }.getOrNull() }
    }
}

val GSON: Gson get() = GsonProvider.GSON

fun toJson(src: Any?): String? = GsonProvider.toJson(src)

@JvmName("toJsonString")
fun Any.toJson(): String = GsonProvider.GSON.toJson(this)

fun Any?.toJsonObject(): JSONObject? = GsonProvider.toJsonObject(this)

/**
 * Arrays give their elements, like Arrays.toString; any other value its toString().
 */
fun Any.toStringValue(): String = when (this) {
    is Array<*> -> contentDeepToString()
    is IntArray -> contentToString()
    is LongArray -> contentToString()
    is ShortArray -> contentToString()
    is ByteArray -> contentToString()
    is CharArray -> contentToString()
    is FloatArray -> contentToString()
    is DoubleArray -> contentToString()
    is BooleanArray -> contentToString()
    else -> toString()
}

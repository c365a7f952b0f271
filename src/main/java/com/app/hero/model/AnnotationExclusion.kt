package com.app.hero.model

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import json.JsonExpose

internal class AnnotationExclusion(private val serialize: Boolean) : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        val e: JsonExpose? = f.getAnnotation(JsonExpose::class.java)
        // Fields without JsonExpose are never skipped; annotated fields are skipped when this
        // direction's flag is false.
        return e != null && (serialize && !e.serialize ||
                !serialize && !e.deserialize)
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}

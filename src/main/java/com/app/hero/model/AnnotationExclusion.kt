package com.app.hero.model

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.annotations.Expose

internal class AnnotationExclusion(private val serialize: Boolean) : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        val e: Expose? = f.getAnnotation(Expose::class.java)
        // Fields without Expose are never skipped; annotated fields are skipped when this
        // direction's flag is false.
        return e != null && (serialize && !e.serialize ||
                !serialize && !e.deserialize)
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}

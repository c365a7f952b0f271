package com.app.hero.model

import java.security.MessageDigest

/** The MD5 of the text's UTF-8 bytes as 32 lowercase hex digits. */
fun digest(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

/*
 * A single download handler that decrypts the downloaded file into its target and then deletes the
 * downloaded copy.
 */
package com.app.hero.model

internal object Decryptor : FileCrypter(true)

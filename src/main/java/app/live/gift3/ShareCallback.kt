/*
 * A function type taking three strings and returning Unit, usable as a callback.
 */
package app.live.gift3

interface ShareCallback : (String, String, String) -> Unit

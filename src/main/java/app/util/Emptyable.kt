/*
 * Lets isEmptyValue ask any implementing type whether it is empty.
 */
package app.util

interface Emptyable {
    fun isEmpty(): Boolean
}

/*
 * Plain mutable holder of a count, a ratio and a label.
 */
package app.util

class ValueHolder
{
    var count: Int =0
    var ratio: Double = 0.0
    var label: String =""
}

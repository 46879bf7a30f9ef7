/*
 * Process-wide mutable slot for a list of integers, null until some caller assigns it.
 */
package app.util

object IntegerListHolder {
    var integerList: List<Int>? = null
}

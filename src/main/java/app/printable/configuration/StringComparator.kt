/*
 * Orders strings by natural compareTo, which puts "Z" before "a".
 */
package app.printable.configuration

class StringComparator : Comparator<String> {
    override fun compare(first: String, second: String): Int {
        return compareValues(first, second)
    }
}

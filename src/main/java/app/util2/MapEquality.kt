/*
 * Applies map equality and hashing rules as standalone functions: two maps are equal when they
 * have the same size and every entry of the second map is found in the first.
 */
package app.util2

object MapEquality {

    fun containsEntry(map: Map<Any?,Any?>, entry: Map.Entry<Any?,Any?>):Boolean {
        val ourValue = map[entry.key]
        return if (ourValue != null) {
            ourValue == entry.value
        } else {
            // A null lookup result is ambiguous, so containsKey tells a key mapped to null apart
            // from a key that is absent.
            entry.value == null && map.containsKey(entry.key)
        }
    }

    fun mapsEqual(thisMap: Map<Any?, Any?>, otherMap: Map<Any?, Any?>):Boolean {
        // Maps of different sizes are never equal, so they return false here.
        if (thisMap.size != otherMap.size) return false
        return (otherMap.all {containsEntry(thisMap, it)})
    }

    fun entryHashCode(map: Map<Any?, Any?>): Int {
        // A set's hashCode is the sum of its entries' hashes, so the result does not depend on
        // iteration order.
        return map.entries.hashCode()
    }
}

/*
 * Holds an immutable list of at most 32 elements in one flat array. Reads, searches and iteration
 * work on that array directly. Appends that still fit produce a new vector over a copy, and larger
 * results go through a PersistentVectorBuilder seeded from this vector.
 */
package collections.persistent

import immutable.ImmutableList
import immutable.PersistentList
import listchecks.assertTrue
import listchecks.checkElementIndex
import listchecks.checkPositionIndex

class PersistentVector(
    private val buffer: Array<Any?>
) : AbstractPersistentList(), ImmutableList<Any?> {

    init {
        assertTrue(buffer.size <= 32)
    }

    override val size: Int
        get() = buffer.size

    override fun get(index: Int): Any? {
        checkElementIndex(index, size)
        return buffer[index]
    }

    override fun indexOf(element: Any?): Int = buffer.indexOf(element)

    override fun lastIndexOf(element: Any?): Int = buffer.lastIndexOf(element)

    override fun addAll(elements: Collection<Any?>): PersistentList<Any?> {
        // Appending 5 elements to 10 copies into a 15-slot array and fills slots 10 to 14.
        // Appending 3 to 30 gives 33, which exceeds the limit and uses the builder.
        if (size + elements.size <= 32) {
            val newBuffer = buffer.copyOf(size + elements.size)
            var index = size
            for (element in elements) {
                newBuffer[index++] = element
            }
            return PersistentVector(newBuffer)
        }
        val builder = builder()
        builder.addAll(elements)
        return builder.build()
    }

    override fun listIterator(index: Int): ListIterator<Any?> {
        checkPositionIndex(index, size)
        return BufferIterator(buffer, index, size)
    }

    override fun builder(): PersistentList.Builder<Any?> =
        PersistentVectorBuilder(this, null, buffer, 0)

    companion object {
        // A single shared instance is returned for every empty vector.
        private val EMPTY = PersistentVector(emptyArray())

        fun empty(): PersistentVector = EMPTY
    }

}

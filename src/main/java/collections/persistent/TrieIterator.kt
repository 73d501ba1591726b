/*
 * Walks, in both directions, the elements stored in the leaves of a trie made of nested arrays.
 * The path array keeps one array per level, from the root at path[0] down to the current leaf at
 * path[height - 1], and the low 5 bits of the index select the slot within the leaf. Moving the
 * cursor re-descends only the levels whose index segment changed.
 */
package collections.persistent

import java.util.NoSuchElementException

class TrieIterator(root: Array<Any?>, index: Int, size: Int, private var height: Int) :
    BaseTrieIterator(index, size) {

    private var path = arrayOfNulls<Any>(height)
    /**
     * When the cursor starts at the end, there is no element at index, so the path is built for
     * index - 1. The first previous then only clears this flag.
     */
    private var pathAtEnd = (index == size)

    init {
        path[0] = root
        fillPath(index - if (pathAtEnd) 1 else 0, 1)
    }

    private fun currentElement(): Any? {
        val localPath = path
        val idx = index and 31
        return (localPath[height - 1] as Array<Any?>)[idx]
    }

    private fun fillPath(index: Int, fromHeight: Int) {
        val root = path
        // Levels are filled top-down with the shift shrinking by 5. For height 3 and fromHeight 1,
        // the shifts are 10 and then 5.
        var shift = (height - fromHeight) * 5
        for (i in fromHeight until height) {
            root[i] = (root[i - 1] as Array<Any?>)[indexSegment(index, shift)]
            shift -= 5
        }
    }

    // Descends again only from the lowest level whose segment did not wrap around
    private fun alignPath(segment: Int): Unit {
        var shift = 0
        // After next moves the index from 31 to 32, the lowest segment is 0 and the next is 1, so
        // the loop stops with shift 5. With height 2, this refills only the leaf level.
        while (indexSegment(index, shift) == segment) {
            shift += 5
        }
        if (shift > 0) {
            val toHeight = height - 1 - shift / 5
            fillPath(index, toHeight + 1)
        }
    }

    fun reset(root: Array<Any?>, index: Int, size: Int, height: Int) {
        this.index = index
        this.size = size
        this.height = height
        // The path array is reallocated only when the trie has grown taller. A shorter trie reuses
        // the existing array.
        if (path.size < height) path = arrayOfNulls<Any>(height)
        path[0] = root
        val pathAtEnd = index == size
        this.pathAtEnd = pathAtEnd
        fillPath(index - if (pathAtEnd) 1 else 0, 1)
    }

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        val currentElement = currentElement()
        index += 1
        if (index == size) pathAtEnd = true
        else alignPath(0)
        return currentElement
    }

    override fun previous(): Any? {
        if (!hasPrevious()) throw NoSuchElementException()
        index -= 1
        if (pathAtEnd)
            pathAtEnd = false
        else
            alignPath(31)
        return currentElement()
    }

}

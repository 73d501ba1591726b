/*
 * Iterates over and edits a PersistentVectorBuilder through the MutableListIterator interface,
 * keeping one cursor over elements held in the builder's trie followed by those in its tail array.
 * Reads before the tail are delegated to a TrieIterator rebuilt from builder.root, and reads in
 * the tail index the tail array directly. Every call first compares its saved modCount with the
 * builder's and throws ConcurrentModificationException on a mismatch. After its own add or remove,
 * it re-reads size and modCount and rebuilds the trie cursor, so the iterator stays usable.
 */
package collections.persistent

import java.util.ConcurrentModificationException

class PersistentListBuilderIterator(
    private val builder: PersistentVectorBuilder,
    index: Int
) : BaseTrieIterator(index, builder.size), MutableListIterator<Any?> {

    private var modCount = builder.getModCount()
    /**
     * Index of the element last returned by next or previous, or -1 when none is available for
     * remove or set.
     */
    private var lastIndex: Int = -1
    private var trieIterator: TrieIterator? = null

    init {
        resetTrieIterator()
    }

    private fun checkModCount(): Unit {
        if (modCount != builder.getModCount())
            throw ConcurrentModificationException()
    }

    private fun checkLastIndexSet(): Unit {
        if (lastIndex == -1)
            throw IllegalStateException()
    }

    /**
     * Clearing lastIndex here means a second remove, or a set right after add or remove, throws
     * IllegalStateException.
     */
    private fun resetAfterModification() {
        size = builder.size
        modCount = builder.getModCount()
        lastIndex = -1
        resetTrieIterator()
    }

    private fun resetTrieIterator() {
        val root = builder.root
        if (root == null) {
            trieIterator = null
            return
        }
        // The trie only holds the elements before the tail
        val trieSize = rootSize(builder.size)
        val trieIndex = index.coerceAtMost(trieSize)
        // Each trie level consumes 5 index bits, so a rootShift of 5 gives a height of 2.
        val height = builder.rootShift / 5 + 1
        val targetIterator = trieIterator
        // Reuses the existing TrieIterator where possible instead of allocating a new one.
        if (targetIterator == null) {
            trieIterator = TrieIterator(root, trieIndex, trieSize, height)
        } else {
            targetIterator.reset(root, trieIndex, trieSize, height)
        }
    }

    override fun add(element: Any?) {
        checkModCount()
        // The new element is inserted at the cursor and the cursor moves past it, so a following
        // next returns the element that was there before.
        builder.add(index, element)
        index += 1
        resetAfterModification()
    }

    override fun next(): Any? {
        checkModCount()
        checkHasNext()
        lastIndex = index
        val localTrieIterator = trieIterator
        // With no root, every element lives in the tail, so the cursor indexes the tail directly.
        if (localTrieIterator == null) {
            val vectorTail = builder.tail
            index += 1
            return vectorTail[index - 1]
        }

        return if (localTrieIterator.hasNext()) {
            index += 1
            localTrieIterator.next()
        } else {
            val vectorTail = builder.tail
            index += 1
            // Once the trie is exhausted, the tail offset is the cursor minus the trie size. With
            // a trie size of 32 and a cursor of 33, this reads tail[1].
            vectorTail[index - 1 - localTrieIterator.size]
        }
    }

    override fun previous(): Any? {
        checkModCount()
        checkHasPrevious()
        lastIndex = index - 1
        val localTrieIterator = trieIterator
        if (localTrieIterator == null) {
            val vectorTail = builder.tail
            index -= 1
            return vectorTail[index]
        }

        // The element just before the cursor is in the tail while the cursor is past the trie.
        // With 32 trie elements and a cursor of 34, this reads tail[1].
        return if (index > localTrieIterator.size) {
            val vectorTail = builder.tail
            index -= 1
            vectorTail[index - localTrieIterator.size]
        } else {
            index -= 1
            localTrieIterator.previous()
        }
    }

    override fun remove() {
        checkModCount()
        checkLastIndexSet()
        builder.removeAt(lastIndex)
        // After next, lastIndex is one below the cursor, so the cursor steps back onto the removed
        // slot. After previous, the two are equal and the cursor stays put.
        if (lastIndex < index)
            index = lastIndex
        resetAfterModification()
    }

    override fun set(element: Any?) {
        checkModCount()
        checkLastIndexSet()
        builder.set(lastIndex, element)
        // Set keeps the size and lastIndex, so set may be called repeatedly. Only the modCount and
        // the cursor path are refreshed, so the path follows the builder's current root arrays.
        modCount = builder.getModCount()
        resetTrieIterator()
    }

}

package membercard

/** A list entry with a key that is unique among the entries of its list (a lazy list item key). */
interface KeyedItem {
    fun key(): Any
}

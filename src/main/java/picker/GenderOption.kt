package picker

/**
 * An item that can be picked from a list (pickers, dropdowns): an id and the title shown for it.
 */
interface GenderOption {
    val id: String
    val title: String
}

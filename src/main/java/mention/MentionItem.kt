package mention

/**
 * Something that can be mentioned, shown by [displayName].
 */
abstract class MentionItem {
    abstract fun displayName(): String
}

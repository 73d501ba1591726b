package app.compose

/**
 * The list position ShouldLoadMore saw last: first visible item and its scroll offset.
 */
class ScrollState {
    var lastIndex: Int = 0
    var lastOffset: Int = 0
}

package app.richtext

import org.htmlcleaner.TagNode

open class ContainerNode(
    node: TagNode,
) : StyledNode(node) {
    open val childList: MutableList<StyledNode> = mutableListOf()

    override var start: Int = 0
        set(value) {
            field = value
            childList.forEach {
                it.start = value
            }
        }

    // The stored value is also passed on to the children.
    override var end: Int = 0
        get() = field
        set(value) {
            field = value
            childList.forEach {
                it.end = value
            }
        }

    // New nodes nest into the most recently appended child, if there is one.
    override fun addChild(attribute: StyledNode) {
        val lastNode = childList.lastOrNull()
        if (lastNode != null) {
            lastNode.addChild(attribute)
        } else {
            super.addChild(attribute)
        }
    }

    open fun appendChild(attribute: StyledNode) {
        addChild(attribute)
        childList.add(attribute)
    }
}

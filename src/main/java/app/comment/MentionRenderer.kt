/*
 * Extends the HTML renderer so that <mention> elements become clickable links. Each one registers
 * a LinkAction that passes the element's data-user-id attribute to the listener. A mention without
 * that attribute, and every other tag, is rendered by the base class.
 */
package app.comment

import org.htmlcleaner.TagNode
import app.richtext.ClickableLink
import app.richtext.HtmlComposeConfig
import app.richtext.HtmlRenderer
import app.richtext.LinkAction
import app.richtext.StyledNode

/**
 * Renders mention elements as clickable links that report the mentioned user's id.
 */
class MentionRenderer
    /**
     * The listener defaults to a no-op, so mentions still render as styled links even when nothing
     * handles the clicks.
     */
    constructor(
        config:
        HtmlComposeConfig = HtmlComposeConfig.default,
        private val onMentionClickListener: (userId: String) -> Unit = {},
    ) : HtmlRenderer(
            config = config,
        ) {
        override fun createDefaultElement(element: TagNode): StyledNode =
            when {
                element.name == "mention" -> {
                    val userIdString = element.getAttributeByName("data-user-id")
                    if (userIdString != null) {
                        // Each mention registers its own action, and the returned id ties this
                        // ClickableLink to the action that fires when the link is tapped.
                        val linkId =
                            registerLink(
                                LinkAction {
                                    // The attribute is passed on as the raw string, with no
                                    // parsing or validation.
                                    onMentionClickListener.invoke(userIdString)
                                },
                            )
                        ClickableLink(
                            node = element,
                            linkId = linkId,
                            style = config.linkStyle,
                        )
                    } else {
                        // When the user id is missing, the mention is rendered like any other
                        // unknown element rather than as a link.
                        super.createDefaultElement(element)
                    }
                }
                else -> super.createDefaultElement(element)
            }
    }

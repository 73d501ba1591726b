/*
 * Holds a callback that HtmlRenderer.registerLink stores under a random id.
 */
package app.richtext

class LinkAction(
       val closure: () -> Unit
)

/*
 * Sends a string list as JSON array text; a null list sends nothing.
 */
package network.params

import app.util.toJsonArray

class StringListParameter(key: String, list: List<String>?) : StringParameter(key, list?.let{ toJsonArray(it).toString()})

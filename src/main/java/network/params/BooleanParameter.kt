/*
 * Sends a Boolean as its text form, true or false.
 */
package network.params

class BooleanParameter(key: String, value: Boolean) : StringParameter(key, value.toString())

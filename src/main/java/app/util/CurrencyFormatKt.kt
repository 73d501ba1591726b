/*
 * Formats an amount as Dutch-locale (nl-NL) currency text.
 */
package app.util

import java.text.NumberFormat
import java.util.Locale

fun formatCurrency(value: Double): String {
    val currencyFormat = NumberFormat.getCurrencyInstance(Locale.forLanguageTag("nl-NL"))
    return currencyFormat.format(value)
}

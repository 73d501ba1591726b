/*
 * Transaction reads one transaction from a JSONObject in its property initializers. It converts
 * the epoch timestamp to a date and formats the amount as currency once, at construction. key()
 * gives a prefixed identity for keyed list rendering.
 */
package membercard

import java.time.OffsetDateTime

import org.json.JSONObject

import app.util.android.getRequiredDouble
import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import app.util.epochToOffsetDateTime
import app.util.formatCurrency
import app.util.formatLocalizedDate

class Transaction(jsonObject: JSONObject) : KeyedItem {
    val id: String = jsonObject.getRequiredString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    private val timestamp: Long = jsonObject.getRequiredLong("timestamp")
    private val date: OffsetDateTime = epochToOffsetDateTime(timestamp)
    private val dateText: String = date.formatLocalizedDate()
    private val amount: Double = jsonObject.getRequiredDouble("amount", 0.0)
    val formattedAmount: String = formatCurrency(amount)

    /**
     * The prefix keeps a transaction's key distinct from a section's key even when both share the
     * same id.
     */
    override fun key(): Any = "transaction-$id"
}

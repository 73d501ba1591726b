/*
 * TransactionSection reads a dated group of transactions from JSON. It builds a child Transaction
 * for each object in the optional "transactions" array, and formats its own date label and total
 * once, at construction. key() prefixes the id for use in keyed lists.
 */
package membercard

import java.time.OffsetDateTime

import org.json.JSONObject

import app.util.android.getOptionalJsonArray
import app.util.android.getRequiredDouble
import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import app.util.epochToOffsetDateTime
import app.util.formatCurrency
import app.util.formatEpochSeconds
import app.util.mapObjectList

class TransactionSection(jsonObject: JSONObject) : KeyedItem {
    val id: String = jsonObject.getRequiredString("id")
    private val timestamp: Long = jsonObject.getRequiredLong("timestamp")
    private val date: OffsetDateTime = epochToOffsetDateTime(timestamp)
    /**
     * The label is formatted directly from the raw timestamp with formatEpochSeconds,
     * independently of the date property.
     */
    val dateText: String = formatEpochSeconds(timestamp)
    /**
     * A missing "transactions" array yields an empty list rather than null, so callers can iterate
     * without a null check.
     */
    val transactions: List<Transaction> = jsonObject.getOptionalJsonArray("transactions")
        ?.mapObjectList { Transaction(it) } ?: emptyList()
    private val amount: Double = jsonObject.getRequiredDouble("amount")
    val formattedAmount: String = formatCurrency(amount)

    override fun key(): Any = "section-$id"
}

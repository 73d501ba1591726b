/*
 * Wraps one member card parsed from a JSON object as a GenderOption. Its id is the card number,
 * and its title is either the bare number for a registration card or a localized line combining
 * the number with the formatted balance.
 */
package membercard

import app.core.AppContext
import app.resources.Strings
import app.util.android.getOptionalBoolean
import app.util.android.getOptionalDouble
import app.util.android.getOptionalString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredLong
import app.util.formatCurrency
import org.json.JSONObject
import picker.GenderOption

class MemberCard(
    jsonObject: JSONObject,
) : GenderOption {
    val cardNumber: String? = jsonObject.getOptionalString("cardNumber")
    /**
     * A missing or null flag counts as not blocked.
     */
    val isBlocked: Boolean = jsonObject.getOptionalBoolean("isBlocked") == true
    val lastTransaction: Long = jsonObject.getRequiredLong("lastTransaction", 0)
    private val balance: Double? = jsonObject.getOptionalDouble("balance")
    val isRegistrationCard: Boolean = jsonObject.getRequiredBoolean("isRegistrationCard", false)

    override val id: String get() = cardNumber.orEmpty()

    /**
     * Empty when no balance was given, so the title then carries no amount.
     */
    fun getDisplayBalance(): String = balance?.let { formatCurrency(it) }.orEmpty()

    override val title: String get() =
        if (isRegistrationCard) {
            cardNumber.orEmpty()
        } else {
            AppContext.context.getString(Strings.memberCardTitle, cardNumber, getDisplayBalance())
        }
}

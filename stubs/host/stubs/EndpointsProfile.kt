package stubs

import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneOffset

/**
 * Endpoints of the profile area: editing one's own data and picture, and member cards (GET
 * users/me/cards is the shop area's). Cards live in state.memberCards ({userId, cardNumber, balance,
 * isBlocked, lastTransaction, isRegistrationCard}; userId null = issued but not yet registered),
 * their transactions in state.memberCardTransactions, registrations in state.memberCardRegistrations.
 */
internal fun StubServer.profileEndpoints() {
    // POST userupdate: the fields a user may change about themselves; answers the updated profile
    on("POST", "userupdate") { c ->
        val body = c.json()
        val fields = EDITABLE + if (c.me.s("role") == "ALUMNUS") listOf("company", "expertise") else emptyList()
        val linkedIn = body.s("linkedInUrl").orEmpty()
        if (linkedIn.isNotBlank() && !(linkedIn.startsWith("http") && linkedIn.contains("linkedin.com/")))
            return@on fail(422, "The LinkedIn URL is not valid.")
        for (key in fields) body.get(key)?.takeIf { it.isJsonPrimitive }?.let { c.me.add(key, it) }
        c.me.addProperty("updatedAt", now())
        ok(profile(c.me, c.me))
    }
    // POST profilepictureupdate: multipart "image"; the new picture becomes the user's imageUrl
    on("POST", "profilepictureupdate") { c ->
        val image = profileParts(c)["image"]?.takeIf { it.fileName != null && it.size > 0 }
            ?: return@on fail(422, "An image is required.")
        val name = "profile-${c.meId}-${newId()}.png"
        c.me.addProperty("imageUrl", "@base/images/$name")
        c.me.add("profilePicture", obj("fileName" to image.fileName, "size" to image.size, "contentType" to image.type, "uploadedAt" to now()))
        ok(profile(c.me, c.me))
    }

    // POST users/me/cards/{no}/block: the owner blocks a card; answers the card
    on("POST", "users/me/cards/([^/]+)/block") { c ->
        val card = myCard(c, c.groups[0]) ?: return@on notFound("Card")
        if (card.bool("isRegistrationCard")) return@on fail(422, "A registration card cannot be blocked.")
        card.addProperty("isBlocked", true)
        card.addProperty("blockedAt", now())
        ok(card.without("userId", "blockedAt"))
    }
    // GET users/me/cards/{no}/transactions: one section per day (newest first) with its total
    on("GET", "users/me/cards/([^/]+)/transactions") { c ->
        myCard(c, c.groups[0]) ?: return@on notFound("Card")
        val days = list("memberCardTransactions").filter { it.s("cardNumber") == c.groups[0] }
            .sortedByDescending { it.long("timestamp") }
            .groupBy { Instant.ofEpochSecond(it.long("timestamp")).atOffset(ZoneOffset.UTC).toLocalDate() }
        ok(page(c, days.map { (day, items) ->
            obj("id" to day.toString(), "timestamp" to day.atStartOfDay(ZoneOffset.UTC).toEpochSecond(),
                "amount" to items.sumOf { it.get("amount").asDouble },
                "transactions" to items.map { it.without("cardNumber") })
        }))
    }
    // GET users/me/cardRegistrationSettings: the terms page shown before adding a card
    on("GET", "users/me/cardRegistrationSettings") {
        state.o("textPages").getAsJsonObject("cardRegistrationSettings")?.let { ok(it) } ?: notFound("Page")
    }
    // POST users/me/cards/{no}/register: multipart termsAndConditionsAccepted, memberCardPhoto.
    // An issued card nobody has registered is added at once ("accepted"); an unknown number is
    // kept for review and shown as a registration card ("open"). Errors: {errorMessage}.
    on("POST", "users/me/cards/([^/]+)/register") { c ->
        val number = decode(c.groups[0]).trim()
        val parts = profileParts(c)
        fun refuse(message: String) = StubServer.Reply(422, obj("errorMessage" to message))
        if (parts["termsAndConditionsAccepted"]?.value != "true") return@on refuse("The terms and conditions must be accepted.")
        if (number.isEmpty()) return@on refuse("A card number is required.")
        val photo = parts["memberCardPhoto"]?.takeIf { it.fileName != null && it.size > 0 }
            ?: return@on refuse("A photo of the card is required.")
        val existing = list("memberCards").firstOrNull { it.s("cardNumber").equals(number, ignoreCase = true) }
        if (existing != null && existing.s("userId") != null) return@on refuse("Card $number is already registered.")
        val result = if (existing != null) "accepted" else "open"
        state.arr("memberCardRegistrations").add(obj("id" to newId(), "userId" to c.meId, "cardNumber" to number,
            "photo" to photo.fileName, "photoSize" to photo.size, "result" to result, "createdAt" to now()))
        if (existing != null) existing.addProperty("userId", c.meId)
        else state.arr("memberCards").add(obj("userId" to c.meId, "cardNumber" to number, "balance" to 0.0,
            "isBlocked" to false, "lastTransaction" to now(), "isRegistrationCard" to true))
        ok(obj("result" to result))
    }
}

private val EDITABLE = listOf(
    "address", "postcode", "city", "phone", "study", "showEmail", "showPhone", "showStudy", "showAddress",
    "showBirthday", "showMembershipStatus", "showArrivalYear", "linkedInUrl", "instagramUrl", "facebookUrl",
    "xUrl", "snapchatUrl",
)

private fun StubServer.myCard(c: StubServer.Call, number: String): JsonObject? =
    list("memberCards").firstOrNull { it.s("userId") == c.meId && it.s("cardNumber") == decode(number) }

private class Part(val value: String, val fileName: String?, val type: String?, val size: Int)

/** The parts of a multipart/form-data body by name (a file's bytes arrive as text, so size is approximate). */
private fun profileParts(c: StubServer.Call): Map<String, Part> {
    val boundary = c.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"').orEmpty()
    if (boundary.isEmpty()) return emptyMap()
    val out = linkedMapOf<String, Part>()
    for (part in c.body.split("--$boundary")) {
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        val value = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        out[name] = Part(value, Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
            Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1), value.length)
    }
    return out
}

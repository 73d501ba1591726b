package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Endpoints of the shop area (shop, shop2, orders, deals, careers) and of dating. */
internal fun StubServer.shopEndpoints() {
    // --- shop and shop2: categories → subCategories → items; "remaining" is the stock left
    fun catalog(shop: String) = state.o("shops").arr(shop).objs()
    fun items(shop: String) = catalog(shop).flatMap { it.arr("subCategories").objs() }.flatMap { it.arr("items").objs() }
    fun product(item: JsonObject) = item.without("remaining").apply { addProperty("maxRemainingForUser", item.long("remaining")) }

    on("GET", "dashboard-(shop2?)") { c ->
        ok(page(c, catalog(c.groups[0]).map { cat ->
            cat.deepCopy().apply {
                add("subCategories", tree(arr("subCategories").objs().map { sub ->
                    sub.deepCopy().apply { add("items", tree(arr("items").objs().map(::product))) }
                }))
            }
        }))
    }
    on("GET", "(shop2?)item/([^/]+)") { c ->
        items(c.groups[0]).firstOrNull { it.s("id") == c.groups[1] }?.let { ok(product(it)) } ?: notFound("Shop item")
    }
    on("GET", "(shop2?)TermsAndConditions") { c -> state.o("shopTerms").getAsJsonObject(c.groups[0])?.let { ok(it) } ?: notFound("Terms") }
    on("POST", "(shop2?)order") { c ->
        val shop = c.groups[0]
        val body = c.json()
        if (!body.bool("termsAccepted")) return@on fail(422, "You must accept the terms and conditions.")
        val wanted = body.arr("items").objs().filter { it.long("quantity") > 0 }
        if (wanted.isEmpty()) return@on fail(422, "Your order is empty.")
        val config = state.o("appconfig").o(if (c.scope == "alumni") "alumni" else "members").o(shop)
        val card = body.s("memberCardNumber")
        if (config.bool("useCreo") && list("memberCards").none { it.s("userId") == c.meId && it.s("cardNumber") == card && !it.bool("isBlocked") })
            return@on fail(422, "Choose one of your member cards.")
        val stock = items(shop)
        for (w in wanted) {
            val item = stock.firstOrNull { it.s("id") == w.s("id") } ?: return@on fail(422, "Unknown item: ${w.s("id")}")
            if (w.long("quantity") > item.long("remaining"))
                return@on fail(422, "Only ${item.long("remaining")} left of ${item.s("title")}.")
        }
        for (w in wanted) stock.first { it.s("id") == w.s("id") }.let { it.addProperty("remaining", it.long("remaining") - w.long("quantity")) }
        val order = obj("id" to newId(), "shop" to shop, "userId" to c.meId, "items" to wanted, "memberCardNumber" to card, "createdAt" to now())
        state.arr("shopOrders").add(order)
        ok(order)
    }
    on("GET", "users/me/cards") { c -> ok(page(c, list("memberCards").filter { it.s("userId") == c.meId }.map { it.without("userId") })) }

    // --- deals and careers: categories with items; an item by id
    for ((key, itemPath) in listOf("deals" to "deal-items", "careers" to "career-items")) {
        on("GET", key) { c -> ok(page(c, list(key))) }
        on("GET", "$itemPath/([^/]+)") { c ->
            list(key).flatMap { it.arr("items").objs() }.firstOrNull { it.s("id") == c.groups[0] }?.let { ok(it) } ?: notFound("Item")
        }
    }

    datingEndpoints()
}

/** Dating (RalteRix): members only (others get 403); profiles, swipes with a daily limit, matches, reports. */
private fun StubServer.datingEndpoints() {
    fun gender(id: String?) = list("datingGenders").firstOrNull { it.s("id") == id }
    fun profileOf(userId: String?) = list("datingProfiles").firstOrNull { it.s("userId") == userId }
    fun render(p: JsonObject) = p.without("userId").apply {
        add("identifiesAs", gender(p.s("identifiesAs")) ?: JsonNull.INSTANCE)
        add("genderPreferences", tree(p.arr("genderPreferences").strings().mapNotNull(::gender)))
    }
    fun swipesOf(userId: String) = list("datingSwipes").filter { it.s("fromUserId") == userId }
    fun matchesOf(userId: String) = list("datingMatches").filter { userId in it.arr("userIds").strings() }
    fun mine(c: StubServer.Call): JsonObject = profileOf(c.meId) ?: obj(
        "id" to newId(), "userId" to c.meId, "name" to c.me.s("firstName"), "age" to "", "subtitle" to c.me.s("study").orEmpty(),
        "image" to c.me.s("imageUrl").orEmpty(), "description" to "", "genderPreferences" to JsonArray(),
        "media" to listOf(obj("type" to "image", "url" to c.me.s("imageUrl").orEmpty(), "width" to 96, "height" to 96)), // starts with the member's photo
        "isPaused" to false, "isPublished" to true, "isRegistered" to false,
    ).also { state.arr("datingProfiles").add(it) }
    fun next(c: StubServer.Call, match: JsonObject? = null): JsonObject {
        val me = mine(c)
        val today = swipesOf(c.meId).count { it.long("at") >= startOfToday() }
        val seen = swipesOf(c.meId).map { it.s("toUserId") }.toSet()
        val candidate = list("datingProfiles").firstOrNull {
            it.s("userId") != c.meId && it.s("userId") !in seen && it.bool("isRegistered") && it.bool("isPublished") && !it.bool("isPaused")
        }
        val limit = today >= state.long("datingDailyLimit")
        return obj(
            "profile" to if (limit || me.bool("isPaused")) null else candidate?.let(::render),
            "hasSeenAllProfiles" to (!limit && candidate == null), "hasReachedDailyLimit" to limit, "match" to match,
        )
    }
    fun dating(handle: (StubServer.Call) -> StubServer.Reply): (StubServer.Call) -> StubServer.Reply = { c ->
        if (c.me.s("role") != "MEMBER") fail(403, "Dating is for members only.") else handle(c)
    }

    on("GET", "dating/profiles/me", handle = dating { c -> ok(render(mine(c))) })
    on("POST", "dating/profiles/me", handle = dating { c ->
        val form = multipart(c)
        val me = mine(c)
        val description = form["description"]?.trim().orEmpty()
        if (description.isEmpty()) return@dating fail(422, "Tell something about yourself.")
        val identifiesAs = gender(form["identifiesAs"]) ?: return@dating fail(422, "Choose how you identify.")
        val preferences = form["genderPreferences"]?.let { JsonParser.parseString(it).asJsonArray.strings() }.orEmpty().filter { gender(it) != null }
        if (preferences.isEmpty()) return@dating fail(422, "Choose who you would like to meet.")
        val media = JsonArray()
        form["media"]?.let { JsonParser.parseString(it).asJsonArray.objs() }.orEmpty().forEach { m ->
            val url = if (m.s("status") == "existing") m.s("url") else m.s("key")?.takeIf { form.containsKey(it) }?.let { "@base/images/dating-${me.s("id")}-${newId()}.png" }
            if (url != null) media.add(obj("type" to "image", "url" to url, "width" to 96, "height" to 96))
        }
        me.addProperty("description", description)
        me.addProperty("identifiesAs", identifiesAs.s("id"))
        me.add("genderPreferences", tree(preferences))
        me.add("media", media)
        me.addProperty("isRegistered", true)
        ok(render(me))
    })
    on("PATCH", "dating/profiles/me", handle = dating { c ->
        val me = profileOf(c.meId)?.takeIf { it.bool("isRegistered") } ?: return@dating notFound("Dating profile")
        me.addProperty("isPaused", c.json().bool("isPaused"))
        ok(render(me))
    })
    on("DELETE", "dating/profiles/me", handle = dating { c ->
        val me = profileOf(c.meId) ?: return@dating notFound("Dating profile")
        remove("datingProfiles", me)
        matchesOf(c.meId).forEach { remove("datingMatches", it) }
        list("datingSwipes").filter { it.s("fromUserId") == c.meId || it.s("toUserId") == c.meId }.forEach { remove("datingSwipes", it) }
        ok()
    })
    on("GET", "dating/profiles/([^/]+)", handle = dating { c ->
        val p = find("datingProfiles", c.groups[0]) ?: return@dating notFound("Dating profile")
        if (matchesOf(c.meId).none { p.s("userId") in it.arr("userIds").strings() }) return@dating fail(403, "You can no longer view this profile.")
        ok(render(p))
    })
    on("POST", "dating/profiles/([^/]+)/report", handle = dating { c ->
        val p = find("datingProfiles", c.groups[0]) ?: return@dating notFound("Dating profile")
        val form = multipart(c)
        val reason = form["reason"]?.trim().orEmpty()
        if (reason.isEmpty()) return@dating fail(422, "Give a reason.")
        state.arr("datingReports").add(obj("id" to newId(), "profileId" to p.s("id"), "reporterUserId" to c.meId, "reason" to reason,
            "images" to form.keys.count { it.startsWith("image") }, "at" to now()))
        ok()
    })
    on("GET", "dating/genders/(identifyAs|preferences)", handle = dating { c -> ok(page(c, list("datingGenders"))) })
    on("GET", "dating/swipe", handle = dating { c ->
        if (!mine(c).bool("isRegistered")) return@dating fail(422, "Create your profile first.")
        ok(next(c))
    })
    on("POST", "dating/swipe", handle = dating { c ->
        val me = mine(c).takeIf { it.bool("isRegistered") } ?: return@dating fail(422, "Create your profile first.")
        if (next(c).bool("hasReachedDailyLimit")) return@dating fail(429, "You have reached today's limit.")
        val body = c.json()
        val other = find("datingProfiles", body.s("datingUserID")) ?: return@dating notFound("Dating profile")
        val action = body.s("action")
        if (action != "accept" && action != "reject") return@dating fail(422, "Unknown action.")
        state.arr("datingSwipes").add(obj("fromUserId" to c.meId, "toUserId" to other.s("userId"), "action" to action, "at" to now()))
        val mutual = action == "accept" && list("datingSwipes").any { it.s("fromUserId") == other.s("userId") && it.s("toUserId") == c.meId && it.s("action") == "accept" }
        if (!mutual) return@dating ok(next(c))
        state.arr("datingMatches").add(obj("id" to newId(), "userIds" to listOf(c.meId, other.s("userId")), "date" to now()))
        ok(next(c, obj("me" to render(me), "other" to render(other))))
    })
    on("GET", "dating/matches", handle = dating { c ->
        ok(page(c, matchesOf(c.meId).sortedByDescending { it.long("date") }.mapNotNull { m ->
            val other = profileOf(m.arr("userIds").strings().firstOrNull { it != c.meId }) ?: return@mapNotNull null
            obj("matchId" to m.s("id"), "profileId" to other.s("id"), "userId" to other.s("userId"), "title" to other.s("name"),
                "date" to m.long("date"), "image" to other.s("image"))
        }))
    })
    on("DELETE", "dating/matches/([^/]+)", handle = dating { c ->
        val m = matchesOf(c.meId).firstOrNull { it.s("id") == c.groups[0] } ?: return@dating notFound("Match")
        remove("datingMatches", m)
        ok()
    })
}

/** The text fields of a multipart/form-data body by name; a file part maps to its file name. */
private fun multipart(c: StubServer.Call): Map<String, String> {
    val boundary = c.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return emptyMap()
    return c.body.split("--$boundary").mapNotNull { part ->
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        name to (file ?: part.substringAfter("\r\n\r\n").removeSuffix("\r\n"))
    }.toMap()
}

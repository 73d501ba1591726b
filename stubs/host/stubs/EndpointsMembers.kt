package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Endpoints of the members area: congratulate and chug (users/{id} and follow are in StubServer.kt),
 * the almanac (ixvario, groups and houses with their members, year filters and children), the group
 * manager's endpoints (members, description, photo, change requests) and the user's own memberships.
 * Memberships are kept on the item ("members": [{userId, startYear, endYear, role, isGroupAdmin}]);
 * each user's profile "ixvarioItems" is rebuilt from them whenever they change.
 */
internal fun StubServer.membersEndpoints() {
    list("users").forEach { syncMemberships(it) }

    on("POST", "congratulate") { c ->
        val target = find("users", c.json().s("target")) ?: return@on notFound("User")
        if (target.s("id") == c.meId || !isBirthday(target)) return@on fail(422, "It is not this member's birthday.")
        if (c.meId in target.arr("congratulatedBy").strings()) return@on fail(409, "You have already congratulated this member.")
        target.arr("congratulatedBy").add(c.meId)
        ok()
    }
    // One chug per member to the same member in 24 hours.
    on("POST", "chug") { c ->
        val target = find("users", c.json().s("target")) ?: return@on notFound("User")
        if (target.s("id") == c.meId) return@on fail(422, "You cannot chug yourself.")
        val chugs = state.arr("chugs")
        if (chugs.objs().any { it.s("from") == c.meId && it.s("to") == target.s("id") && it.long("at") > now() - 86_400 })
            return@on fail(429, "You have already sent this member a chug today.")
        chugs.add(obj("from" to c.meId, "to" to target.s("id"), "at" to now()))
        ok()
    }

    // --- the almanac
    on("GET", "ixvario") { c -> ok(page(c, list("ixvario"))) }
    on("GET", "userSummaries") { c ->
        ok(page(c, list("users").filter { u -> c.query["filter[fullName][LIKE]"]?.let { fullName(u).contains(it.trim('%'), ignoreCase = true) } ?: true }.sortedBy { if (c.query["sort"] == "lastname") it.s("lastName").orEmpty() else fullName(it) }.map(::member)))
    }
    on("GET", "(groups|houses)") { c ->
        val all = list(c.groups[0])
        val q = c.query["q"]?.trim()?.lowercase().orEmpty()
        val items = all.filter { item ->
            val leaf = all.none { it.s("parentId") == item.s("id") }
            when {
                c.query["map"] == "true" -> item.has("lat")
                c.query["nodeLevel"] == "0" -> item.s("parentId") == null
                c.query["nodeLevel"] == "deepest" -> leaf
                else -> true
            } && (c.query["showEmptyGroups"] != "false" || !leaf || item.arr("members").size() > 0) &&
                item.s("title").orEmpty().lowercase().contains(q)
        }
        ok(page(c, items.sortedBy { it.s("title") }.map { almanacItem(c.groups[0], it, c.me) }))
    }
    on("GET", "(groups|houses)/([^/]+)") { c ->
        find(c.groups[0], c.groups[1])?.let { ok(almanacItem(c.groups[0], it, c.me)) } ?: notFound("Item")
    }
    on("GET", "(groups|houses)/([^/]+)/children") { c ->
        find(c.groups[0], c.groups[1]) ?: return@on notFound("Item")
        ok(page(c, list(c.groups[0]).filter { it.s("parentId") == c.groups[1] }.map { almanacItem(c.groups[0], it, c.me) }))
    }
    // Members whose years overlap startYear..endYear (an open end year means "still a member").
    on("GET", "(groups|houses)/([^/]+)/members") { c ->
        val item = find(c.groups[0], c.groups[1]) ?: return@on notFound("Item")
        val from = c.query["startYear"]?.toIntOrNull()
        val to = c.query["endYear"]?.toIntOrNull()
        val shown = item.arr("members").objs().filter { m ->
            val start = m.long("startYear").toInt()
            val end = m.long("endYear").toInt().let { if (it <= 0) Int.MAX_VALUE else it }
            (from == null || end >= from) && (to == null || start <= to)
        }
        ok(page(c, shown.mapNotNull { m -> find("users", m.s("userId")) }.sortedBy { it.s("lastName") }.map(::member)))
    }
    on("GET", "(groups|houses)/([^/]+)/memberFilterOptions") { c ->
        val item = find(c.groups[0], c.groups[1]) ?: return@on notFound("Item")
        val years = item.arr("members").objs().map { it.long("startYear").toInt() }.filter { it > 0 }.distinct().sorted()
        ok(page(c, years.map { obj("id" to "y$it", "title" to "Since $it", "startYear" to it, "endYear" to it) }))
    }

    // --- the item's manager (a group admin of the item, or an admin)
    on("GET", "(groups|houses)/([^/]+)/manager/members") { c ->
        val item = managed(c) ?: return@on fail(403, "You do not manage this item.")
        ok(page(c, item.arr("members").objs().mapNotNull { managedMember(item, it.s("userId"), c.me) }))
    }
    on("POST", "(groups|houses)/([^/]+)/manager/members") { c ->
        val item = managed(c) ?: return@on fail(403, "You do not manage this item.")
        val body = c.json()
        val user = find("users", body.s("id")) ?: return@on notFound("User")
        val start = body.long("startYear").toInt()
        val end = if (body.has("endYear")) body.long("endYear").toInt() else -1
        if (start <= 0 || (end > 0 && end < start)) return@on fail(422, "The years are not valid.")
        val members = item.arr("members")
        val m = members.objs().firstOrNull { it.s("userId") == user.s("id") } ?: JsonObject().also { members.add(it); it.addProperty("userId", user.s("id")) }
        m.addProperty("startYear", start); m.addProperty("endYear", end); m.addProperty("role", body.s("role").orEmpty())
        if (body.has("isGroupAdmin") && isAdmin(c.me)) m.addProperty("isGroupAdmin", body.bool("isGroupAdmin"))
        syncMemberships(user)
        ok(managedMember(item, user.s("id"), c.me)!!)
    }
    on("DELETE", "(groups|houses)/([^/]+)/manager/members/([^/]+)") { c ->
        val item = managed(c) ?: return@on fail(403, "You do not manage this item.")
        val user = find("users", c.groups[2]) ?: return@on notFound("User")
        val members = item.arr("members")
        members.objs().filter { it.s("userId") == user.s("id") }.forEach { members.remove(it) }
        syncMemberships(user)
        ok(member(user).apply { addProperty("isLinked", false) })
    }
    on("POST", "(groups|houses)/([^/]+)/manager/description") { c ->
        val item = managed(c) ?: return@on fail(403, "You do not manage this item.")
        item.addProperty("description", c.json().s("description") ?: return@on fail(422, "A description is required."))
        ok(almanacItem(c.groups[0], item, c.me))
    }
    on("POST", "(groups|houses)/([^/]+)/manager/photo") { c ->
        val item = managed(c) ?: return@on fail(403, "You do not manage this item.")
        if (!c.body.contains("name=\"image\"")) return@on fail(422, "An image is required.")
        item.addProperty("imageUrl", "@base/images/${item.s("id")}-${newId()}.png")
        ok(almanacItem(c.groups[0], item, c.me))
    }
    on("GET", "(groups|houses)/([^/]+)/manager/userChangeRequests") { c ->
        val item = managed(c) ?: return@on fail(403, "You do not manage this item.")
        ok(page(c, changeRequests().filter { it.s("itemId") == item.s("id") }.map { changeRequest(it, c.me) }))
    }

    // --- change requests: all of them for an admin, one's own for anyone
    on("GET", "ixvarioItemUserChangeRequests") { c ->
        val mine = changeRequests().filter { isAdmin(c.me) || managesItem(it.s("itemType"), it.s("itemId"), c.me) }
        ok(page(c, mine.map { changeRequest(it, c.me) }))
    }
    on("POST", "ixvarioItemUserChangeRequests/([^/]+)") { c ->
        val request = changeRequests().firstOrNull { it.s("id") == c.groups[0] } ?: return@on notFound("Change request")
        if (!isAdmin(c.me) && !managesItem(request.s("itemType"), request.s("itemId"), c.me)) return@on fail(403, "You do not manage this item.")
        if (request.s("status") != "open") return@on fail(422, "This request has already been handled.")
        val accepted = c.json().bool("accepted")
        request.addProperty("status", if (accepted) "approved" else "rejected")
        val item = almanacList(request.s("itemType"))?.let { find(it, request.s("itemId")) }
        val user = find("users", request.s("userId"))
        if (accepted && item != null && user != null) {
            val members = item.arr("members")
            members.objs().filter { it.s("userId") == user.s("id") }.forEach { members.remove(it) }
            if (request.s("type") == "add") members.add(obj("userId" to user.s("id"), "startYear" to request.long("startYear"), "endYear" to request.long("endYear"), "role" to ""))
            syncMemberships(user)
        }
        ok(changeRequest(request, c.me))
    }
    on("GET", "users/me/ixvarioItemUserChangeRequests") { c ->
        ok(page(c, changeRequests().filter { it.s("userId") == c.meId }.map { changeRequest(it, c.me) }))
    }
    // The user's own memberships [{id, startYear, endYear}]: years of present ones change at once;
    // joining or leaving an item becomes a change request for its manager.
    on("POST", "groups") { c ->
        val wanted = com.google.gson.JsonParser.parseString(c.body.ifBlank { "[]" }) as? JsonArray ?: return@on fail(422, "A list of groups is expected.")
        val byId = wanted.objs().associateBy { it.s("id") }
        for ((key, type) in listOf("groups" to "group", "houses" to "house")) for (item in list(key)) {
            val members = item.arr("members")
            val current = members.objs().firstOrNull { it.s("userId") == c.meId }
            val w = byId[item.s("id")]
            val open = changeRequests().any { it.s("userId") == c.meId && it.s("itemId") == item.s("id") && it.s("status") == "open" }
            if (w != null && current != null) {
                current.addProperty("startYear", w.long("startYear")); current.addProperty("endYear", if (w.has("endYear")) w.long("endYear") else -1)
            } else if ((w != null || current != null) && !open) {
                state.arr("ixvarioItemUserChangeRequests").add(obj("id" to newId(), "date" to now(), "type" to if (w != null) "add" else "remove",
                    "status" to "open", "userId" to c.meId, "itemType" to type, "itemId" to item.s("id"),
                    "startYear" to (w ?: current)!!.long("startYear"), "endYear" to (w ?: current)!!.let { if (it.has("endYear")) it.long("endYear") else -1 }))
            }
        }
        syncMemberships(c.me)
        ok(profile(c.me, c.me))
    }
}

private fun StubServer.almanacList(type: String?) = when (type) { "group" -> "groups"; "house" -> "houses"; else -> null }

private fun StubServer.changeRequests() = list("ixvarioItemUserChangeRequests").sortedByDescending { it.long("date") }

private fun StubServer.managesItem(type: String?, id: String?, me: JsonObject): Boolean {
    val item = almanacList(type)?.let { find(it, id) } ?: return false
    return isAdmin(me) || item.arr("members").objs().any { it.s("userId") == me.s("id") && it.bool("isGroupAdmin") }
}

/** The item of a manager path ({list}/{id}/manager/...), or null when the caller may not manage it. */
private fun StubServer.managed(c: StubServer.Call): JsonObject? =
    find(c.groups[0], c.groups[1])?.takeIf { managesItem(c.groups[0].removeSuffix("s"), it.s("id"), c.me) }

/** An almanac item as the app reads it (Ixvario): no member list, with the viewer's rights. */
private fun StubServer.almanacItem(key: String, item: JsonObject, me: JsonObject, membership: JsonObject? = null) =
    item.without("members", "parentId").apply {
        addProperty("type", key.removeSuffix("s"))
        addProperty("hasChildren", list(key).any { it.s("parentId") == item.s("id") })
        addProperty("canEdit", managesItem(key.removeSuffix("s"), item.s("id"), me))
        membership?.let {
            addProperty("startYear", it.long("startYear")); addProperty("endYear", if (it.has("endYear")) it.long("endYear") else -1)
            addProperty("isGroupAdmin", it.bool("isGroupAdmin"))
        }
    }

private fun StubServer.managedMember(item: JsonObject, userId: String?, me: JsonObject): JsonObject? {
    val user = find("users", userId) ?: return null
    val m = item.arr("members").objs().firstOrNull { it.s("userId") == userId }
    return member(user).apply {
        addProperty("startYear", m?.long("startYear") ?: -1); addProperty("endYear", m?.let { if (it.has("endYear")) it.long("endYear") else -1 } ?: -1)
        addProperty("role", m?.s("role").orEmpty()); addProperty("isGroupAdmin", m?.bool("isGroupAdmin") ?: false)
        addProperty("isLinked", m != null); addProperty("canEditGroupAdmin", isAdmin(me)); addProperty("isRemovable", userId != me.s("id"))
    }
}

private fun StubServer.changeRequest(r: JsonObject, me: JsonObject): JsonObject {
    val key = almanacList(r.s("itemType"))
    val item = key?.let { find(it, r.s("itemId")) }
    return obj("id" to r.s("id"), "date" to r.long("date"), "type" to r.s("type"), "status" to r.s("status"),
        "user" to find("users", r.s("userId"))?.let(::member), "ixvarioItem" to item?.let { almanacItem(key, it, me, r) })
}

/** Rebuilds the user's profile "ixvarioItems" from the memberships kept on the items. */
private fun StubServer.syncMemberships(user: JsonObject) {
    val items = JsonArray()
    for (key in listOf("groups", "houses")) for (item in list(key)) {
        val m = item.arr("members").objs().firstOrNull { it.s("userId") == user.s("id") } ?: continue
        items.add(almanacItem(key, item, user, m))
    }
    user.add("ixvarioItems", items)
}

// A small working stand-in for the app's backend (the real one can't be had), used by the tests and
// the start command. It is an HTTP server on 127.0.0.1, port chosen at start, with in-memory state
// copied from a JSON seed file (stubs/seed.json). Each endpoint does its real work: login checks the
// seeded e-mail and password and issues a token, a request without a known bearer token gets 401,
// what a POST stores a later GET returns, likes and comments change counts, poll votes change the
// percentages. URLs are <baseUrl><scope>/<path>, scope being members, alumni or lustrum; data is
// shared between scopes. In the seed, "@now+2d" / "@now-3h" / "@now-30y" (d, h, m, y) become epoch
// seconds at load, and "@base/" in any answer becomes baseUrl (GET /images/NAME serves a placeholder
// PNG). New endpoints: add an `on(METHOD, "path regex") { call -> ... }` line to the router below.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class StubServer(seedFile: File = File("stubs/seed.json")) {
    /** The live state, a fresh copy of the seed. Tests may read or change it (inside synchronized(state)). */
    val state: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject.also { resolveTimes(it) }

    /** "METHOD /scope/path" (no query) of every request seen, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    val baseUrl: String
        get() = "http://127.0.0.1:${server?.address?.port ?: error("StubServer not started")}/"

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    private val routes = mutableListOf<Route>()

    fun start(): StubServer {
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { handle(it) }
            setExecutor(executor)
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    // ---------------------------------------------------------------- plumbing

    internal class Route(val method: String, val regex: Regex, val public: Boolean, val handle: (Call) -> Reply)

    internal class Reply(val status: Int, val body: JsonElement)

    internal inner class Call(
        val exchange: HttpExchange, val method: String, val scope: String, val path: String,
        val query: Map<String, String>, val body: String,
    ) {
        var groups: List<String> = emptyList()
        var user: JsonObject? = null
        val me: JsonObject get() = user!!
        val meId: String get() = me.s("id")!!
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
        fun json(): JsonObject = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
    }

    internal fun on(method: String, pattern: String, public: Boolean = false, handle: (Call) -> Reply) {
        routes += Route(method, Regex(pattern), public, handle)
    }

    internal fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trim('/')
            requests += "${exchange.requestMethod} /$path"
            val scope = path.substringBefore('/')
            if (scope == "images") return sendImage(exchange, path.substringAfterLast('/'))
            if (scope == "files") return sendFile(exchange, path.substringAfterLast('/'))
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
            }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val call = Call(exchange, exchange.requestMethod, scope, path.substringAfter('/', ""), query, body)
            val reply = if (scope !in SCOPES) fail(404, "Unknown scope: $scope") else synchronized(state) { dispatch(call) }
            send(exchange, reply.status, gson.toJson(reply.body).replace("@base/", baseUrl).toByteArray(), "application/json; charset=utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, gson.toJson(obj("message" to e.toString())).toByteArray(), "application/json")
        } finally {
            exchange.close()
        }
    }

    internal fun dispatch(call: Call): Reply {
        val matching = routes.filter { it.regex.matches(call.path) }
        if (matching.isEmpty()) return fail(404, "No such endpoint: ${call.path}")
        val route = matching.firstOrNull { it.method == call.method } ?: return fail(405, "Method not allowed")
        call.groups = route.regex.matchEntire(call.path)!!.groupValues.drop(1)
        call.user = userForToken(call.header("Authorization"))
        if (!route.public && call.user == null) return fail(401, "Unauthenticated.")
        return try {
            route.handle(call)
        } catch (e: JsonParseException) {
            fail(400, "Malformed JSON body")
        } catch (e: IllegalStateException) {
            fail(400, "Malformed JSON body")
        }
    }

    internal fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    internal fun sendImage(exchange: HttpExchange, name: String) {
        val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(name.hashCode() or 0x404040); fillRect(0, 0, 96, 96); dispose() }
        val out = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }
        send(exchange, 200, out.toByteArray(), "image/png")
    }

    internal fun decode(s: String): String = try { URLDecoder.decode(s, "UTF-8") } catch (e: IllegalArgumentException) { s }

    // ---------------------------------------------------------------- JSON helpers

    internal fun ok(body: JsonElement = JsonObject()) = Reply(200, body)
    internal fun fail(status: Int, message: String) = Reply(status, obj("message" to message))
    internal fun notFound(what: String) = fail(404, "$what not found")

    internal fun tree(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        is Iterable<*> -> JsonArray().apply { v.forEach { add(tree(it)) } }
        else -> gson.toJsonTree(v)
    }

    internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, tree(v)) } }
    internal fun JsonObject.s(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
    internal fun JsonObject.bool(key: String): Boolean = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
    internal fun JsonObject.long(key: String): Long = get(key)?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L
    internal fun JsonObject.arr(key: String): JsonArray = get(key) as? JsonArray ?: JsonArray().also { add(key, it) }
    internal fun JsonObject.o(key: String): JsonObject = get(key) as? JsonObject ?: JsonObject().also { add(key, it) }
    internal fun JsonObject.without(vararg keys: String) = deepCopy().apply { keys.forEach { remove(it) } }
    internal fun JsonArray.objs(): List<JsonObject> = filterIsInstance<JsonObject>()
    internal fun JsonArray.strings(): List<String> = filter { it.isJsonPrimitive }.map { it.asString }
    internal fun list(key: String): List<JsonObject> = state.arr(key).objs()
    internal fun find(key: String, id: String?): JsonObject? = list(key).firstOrNull { it.s("id") == id }
    internal fun remove(key: String, item: JsonObject) = state.arr(key).remove(item)
    internal fun now(): Long = System.currentTimeMillis() / 1000
    internal fun newId(): String = UUID.randomUUID().toString().substring(0, 8)

    /** `{"items":[...],"count":N}` for page[size] / page[number] (size -1 or absent = all). */
    internal fun page(call: Call, items: List<JsonElement>): JsonObject {
        val size = call.query["page[size]"]?.toIntOrNull() ?: -1
        val number = (call.query["page[number]"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val slice = if (size <= 0) items else items.drop((number - 1) * size).take(size)
        return obj("items" to slice, "count" to items.size)
    }

    internal fun resolveTimes(e: JsonElement) {
        fun time(v: JsonElement): Long? {
            val m = (v as? JsonPrimitive)?.takeIf { it.isString }?.let { TIME.matchEntire(it.asString) } ?: return null
            val n = m.groupValues[1].toLong()
            val t = ZonedDateTime.now(ZoneOffset.UTC)
            return when (m.groupValues[2]) { "d" -> t.plusDays(n); "h" -> t.plusHours(n); "m" -> t.plusMinutes(n); else -> t.plusYears(n) }.toEpochSecond()
        }
        when (e) {
            is JsonObject -> e.entrySet().toList().forEach { (k, v) -> time(v)?.let { e.addProperty(k, it) } ?: resolveTimes(v) }
            is JsonArray -> for (i in 0 until e.size()) time(e[i])?.let { e.set(i, JsonPrimitive(it)) } ?: resolveTimes(e[i])
            else -> Unit
        }
    }

    internal fun compareVersions(a: String, b: String): Int {
        fun parts(v: String) = v.split(Regex("\\D+")).filter { it.isNotEmpty() }.map { it.toLongOrNull() ?: 0L }
        val (x, y) = parts(a) to parts(b)
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (d != 0) return d
        }
        return 0
    }

    // ---------------------------------------------------------------- users and rendering

    internal fun userForToken(header: String?): JsonObject? {
        val token = header?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim() ?: return null
        return find("users", state.o("tokens").getAsJsonObject(token)?.s("userId"))
    }

    internal fun fullName(u: JsonObject) = u.s("fullName")
        ?: listOfNotNull(u.s("firstName"), u.s("prefix"), u.s("lastName")).filter { it.isNotBlank() }.joinToString(" ")

    internal fun birthDate(u: JsonObject): LocalDate? =
        u.s("birthday")?.toLongOrNull()?.let { Instant.ofEpochSecond(it).atOffset(ZoneOffset.UTC).toLocalDate() }

    internal fun isBirthday(u: JsonObject): Boolean {
        val d = birthDate(u) ?: return false
        val today = LocalDate.now(ZoneOffset.UTC)
        return d.month == today.month && d.dayOfMonth == today.dayOfMonth
    }

    /** The short Member form used in lists, comments, likes, owners. */
    internal fun member(u: JsonObject) = obj(
        "id" to u.s("id"), "firstName" to u.s("firstName"), "prefix" to u.s("prefix"), "lastName" to u.s("lastName"),
        "fullName" to fullName(u), "subtitle" to u.s("subtitle"), "imageUrl" to u.s("imageUrl"), "isBirthday" to isBirthday(u),
    )

    /** A full profile (users/me or users/{id}) as seen by [viewer]; others only see what they chose to show. */
    internal fun profile(u: JsonObject, viewer: JsonObject): JsonObject {
        val self = u.s("id") == viewer.s("id")
        val p = u.without("password", "role", "followingIds", "congratulatedBy")
        p.addProperty("fullName", fullName(u))
        p.addProperty("isBirthday", isBirthday(u))
        if (!p.has("displayBirthday")) birthDate(u)?.let { p.addProperty("displayBirthday", it.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH))) }
        p.add("following", tree(u.arr("followingIds").strings().mapNotNull { find("users", it) }.map(::member)))
        if (!self) {
            if (!u.bool("showEmail")) p.remove("email")
            if (!u.bool("showPhone")) p.remove("phone")
            if (!u.bool("showAddress")) listOf("address", "postcode", "city").forEach { p.remove(it) }
            listOf("rights", "permissions", "adminInfo").forEach { p.remove(it) }
        }
        p.addProperty("canFollow", !self)
        p.addProperty("isFollowing", viewer.arr("followingIds").strings().contains(u.s("id")))
        p.addProperty("congratulateButtonVisible", !self && isBirthday(u))
        p.addProperty("congratulateButtonEnabled", !self && isBirthday(u) && viewer.s("id") !in u.arr("congratulatedBy").strings())
        return p
    }

    internal fun isAdmin(u: JsonObject) = u.o("adminInfo").bool("isAdmin")

    /** Likes/comments are kept on the item; answers carry counts and the viewer's own state instead. */
    internal fun social(item: JsonObject, me: JsonObject, vararg drop: String): JsonObject {
        val likes = item.arr("likes").objs()
        return item.without("likes", "comments", *drop).apply {
            addProperty("likeCount", likes.size)
            addProperty("commentCount", item.arr("comments").size())
            addProperty("liked", likes.any { it.s("userId") == me.s("id") })
        }
    }

    internal fun news(n: JsonObject, me: JsonObject) = social(n, me)

    internal fun bulletin(b: JsonObject, me: JsonObject): JsonObject = social(b, me, "readBy", "userId", "categoryId", "ownerGroup").apply {
        val author = find("users", b.s("userId"))
        add("category", find("bulletinCategories", b.s("categoryId"))?.let { obj("id" to it.s("id"), "title" to it.s("title")) } ?: JsonNull.INSTANCE)
        add("user", author?.let(::member) ?: JsonNull.INSTANCE)
        val group = b.get("ownerGroup") as? JsonObject
        addProperty("ownerType", if (group != null) "ixvario" else "user")
        add("owner", group?.deepCopy() ?: author?.let(::member) ?: JsonNull.INSTANCE)
        addProperty("canDelete", b.s("userId") == me.s("id") || isAdmin(me))
    }

    internal fun comment(c: JsonObject, me: JsonObject) = obj(
        "id" to c.s("id"), "comment" to c.s("comment"), "createdAt" to c.long("createdAt"),
        "user" to find("users", c.s("userId"))?.let(::member), "canDelete" to (c.s("userId") == me.s("id") || isAdmin(me)),
    )

    internal fun poll(p: JsonObject, me: JsonObject): JsonObject {
        val votes = p.o("votes").entrySet().associate { it.key to it.value.asString }
        val mine = votes[me.s("id")]
        return obj(
            "id" to p.s("id"), "title" to p.s("title"), "totalVoteCount" to votes.size, "voted" to (mine != null),
            "options" to p.arr("options").objs().map { o ->
                val n = votes.values.count { it == o.s("id") }
                obj("id" to o.s("id"), "title" to o.s("title"), "selected" to (mine == o.s("id")),
                    "percentage" to if (votes.isEmpty()) 0.0 else Math.round(n * 1000.0 / votes.size) / 1000.0)
            },
        )
    }

    internal fun escapeHtml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    internal fun startOfToday(): Long = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond()

    // ---------------------------------------------------------------- endpoints

    init {
        // --- startup (public)
        for (key in listOf("appusercreate", "appuserupdate")) on("POST", key, public = true) { c ->
            val body = c.json()
            val guid = c.header("App-User") ?: body.s("appGuid") ?: return@on fail(422, "App-User header missing")
            val appUsers = state.o("appUsers")
            if (key == "appusercreate" && appUsers.has(guid)) return@on ok(appUsers.get(guid))
            body.addProperty("appGuid", guid)
            body.addProperty("updatedAt", now())
            appUsers.add(guid, body)
            ok(body)
        }
        on("POST", "checkappversion", public = true) { c ->
            val build = c.json().s("buildVersion") ?: return@on fail(422, "buildVersion is required")
            val v = state.o("appVersion")
            val forced = compareVersions(build, v.s("minimumBuildVersion") ?: "0") < 0
            val available = forced || compareVersions(build, v.s("latestBuildVersion") ?: "0") < 0
            ok(obj("isUpdateAvailable" to available, "forceUpdate" to forced,
                "dialogTitle" to if (available) v.s("dialogTitle").orEmpty() else "",
                "dialogText" to if (forced) v.s("forceDialogText") ?: v.s("dialogText").orEmpty() else if (available) v.s("dialogText").orEmpty() else "",
                "appStoreUrl" to v.s("appStoreUrl")))
        }
        on("GET", "appconfig", public = true) { c ->
            val config = state.o("appconfig").deepCopy()
            (state.get("appconfigByScope") as? JsonObject)?.getAsJsonObject(c.scope)?.entrySet()?.forEach { (k, v) -> config.add(k, v.deepCopy()) }
            ok(config)
        }
        on("GET", "userSelectionImage", public = true) { ok(state.o("userSelectionImage")) }
        on("GET", "(privacyStatement|moreInfoScreen|needHelpScreen)", public = true) { c ->
            state.o("textPages").getAsJsonObject(c.groups[0])?.let { ok(it) } ?: notFound("Page")
        }

        // --- login and account
        on("POST", "login", public = true) { c ->
            val body = c.json()
            val email = body.s("email")?.trim().orEmpty()
            val password = body.s("password").orEmpty()
            if (email.isEmpty() || password.isEmpty()) return@on fail(422, "E-mail and password are required.")
            if (!body.bool("privacyPolicy")) return@on fail(422, "The privacy statement must be accepted.")
            val user = list("users").firstOrNull { it.s("email").equals(email, ignoreCase = true) && it.s("password") == password }
                ?: return@on fail(401, "These credentials do not match our records.")
            val scope = body.s("scope") ?: "MEMBER"
            if (!scope.equals(user.s("role") ?: "MEMBER", ignoreCase = true)) return@on fail(401, "This account cannot log in as ${scope.lowercase()}.")
            val token = UUID.randomUUID().toString().replace("-", "")
            state.o("tokens").add(token, obj("userId" to user.s("id"), "appUser" to c.header("App-User"), "scope" to scope, "createdAt" to now()))
            ok(obj("data" to obj("accessToken" to token, "member" to obj("id" to user.s("id"), "name" to fullName(user)))))
        }
        on("POST", "activate-user", public = true) { c ->
            val body = c.json()
            val user = list("users").firstOrNull { it.s("email").equals(body.s("email")?.trim(), ignoreCase = true) }
                ?: return@on fail(404, "No account is known for this e-mail address.")
            if (!body.bool("hasAcceptedDataUsage")) return@on fail(422, "The data usage must be accepted.")
            user.addProperty("activationRequestedAt", now())
            state.arr("activations").add(obj("email" to user.s("email"), "appUser" to c.header("App-User"), "at" to now()))
            ok(obj("message" to "An activation e-mail has been sent to ${user.s("email")}."))
        }
        on("GET", "users/me") { c -> ok(profile(c.me, c.me)) }
        on("DELETE", "users/me") { c ->
            remove("users", c.me)
            val tokens = state.o("tokens")
            tokens.entrySet().filter { (it.value as? JsonObject)?.s("userId") == c.meId }.map { it.key }.forEach { tokens.remove(it) }
            ok()
        }
        on("GET", "users/([^/]+)") { c -> find("users", c.groups[0])?.let { ok(profile(it, c.me)) } ?: notFound("User") }
        on("POST", "users/([^/]+)/follow") { c -> follow(c, true) }
        on("DELETE", "users/([^/]+)/follow") { c -> follow(c, false) }
        on("GET", "survey") { c ->
            val survey = state.get("survey") as? JsonObject
            if (survey == null || c.meId in state.arr("surveyAnsweredBy").strings() || list("formSubmissions").any { it.s("userId") == c.meId && it.s("formId") == survey.o("form").s("id") }) notFound("Survey") else ok(survey)
        }

        // --- main screen
        on("GET", "banners") { ok(obj("items" to state.arr("banners"))) }
        on("GET", "houseBanner") { (state.get("houseBanner") as? JsonObject)?.let { ok(it) } ?: notFound("House banner") }
        on("GET", "mapBanner") { (state.get("mapBanner") as? JsonObject)?.let { ok(it) } ?: notFound("Map banner") }
        on("GET", "moremenu") { c -> ok(page(c, menu(null))) }
        on("GET", "moremenu/([^/]+)/children") { c -> find("moremenu", c.groups[0])?.let { ok(page(c, menu(c.groups[0]))) } ?: notFound("Menu item") }
        on("GET", "moremenu/([^/]+)") { c -> find("moremenu", c.groups[0])?.let { ok(it.without("parentId")) } ?: notFound("Menu item") }
        on("GET", "news") { c -> ok(page(c, list("news").sortedByDescending { it.long("date") }.map { news(it, c.me) })) }
        on("GET", "news/([^/]+)") { c -> find("news", c.groups[0])?.let { ok(news(it, c.me)) } ?: notFound("News item") }
        on("DELETE", "news/([^/]+)") { c ->
            val item = find("news", c.groups[0]) ?: return@on notFound("News item")
            if (!isAdmin(c.me)) return@on fail(403, "Only admins may delete news.")
            remove("news", item); ok()
        }
        on("GET", "calendar") { c ->
            ok(page(c, list("calendar").filter { it.long("date") >= startOfToday() }.sortedBy { it.long("date") }))
        }
        on("GET", "calendar/([^/]+)") { c -> find("calendar", c.groups[0])?.let { ok(it) } ?: notFound("Event") }
        on("GET", "bulletinCategories") { c ->
            ok(page(c, list("bulletinCategories").map { cat ->
                val unread = list("bulletin").count { it.s("categoryId") == cat.s("id") && it.s("userId") != c.meId && c.meId !in it.arr("readBy").strings() }
                cat.deepCopy().apply { addProperty("unread", unread) }
            }))
        }
        on("GET", "bulletin") { c ->
            val category = c.query["filter[category]"]
            val items = list("bulletin").filter { (category == null || it.s("categoryId") == category) && c.query["filter[owner]"].let { o -> o == null || (it.get("ownerGroup") as? JsonObject)?.s("id") == o } }
                .let { if (c.query["sort"] == "date") it.sortedBy { b -> b.long("createdAt") } else it.sortedByDescending { b -> b.long("createdAt") } }
            val result = page(c, items.map { bulletin(it, c.me) })
            val shown = result.arr("items").objs().map { it.s("id") }.toSet()
            items.filter { it.s("id") in shown && c.meId !in it.arr("readBy").strings() }.forEach { it.arr("readBy").add(c.meId) }
            ok(result)
        }
        on("GET", "bulletin/([^/]+)") { c -> find("bulletin", c.groups[0])?.let { ok(bulletin(it, c.me)) } ?: notFound("Bulletin item") }
        on("DELETE", "bulletin/([^/]+)") { c ->
            val item = find("bulletin", c.groups[0]) ?: return@on notFound("Bulletin item")
            if (item.s("userId") != c.meId && !isAdmin(c.me)) return@on fail(403, "You may not delete this item.")
            remove("bulletin", item); ok()
        }

        // --- likes and comments on news and bulletin items
        on("PUT", "(news|bulletin)/([^/]+)/likes") { c -> like(c, true) }
        on("DELETE", "(news|bulletin)/([^/]+)/likes/me") { c -> like(c, false) }
        on("GET", "(news|bulletin)/([^/]+)/likes") { c ->
            val item = find(c.groups[0], c.groups[1]) ?: return@on notFound("Item")
            ok(page(c, item.arr("likes").objs().sortedByDescending { it.long("createdAt") }.mapNotNull { l ->
                find("users", l.s("userId"))?.let { obj("id" to "${c.groups[1]}-${l.s("userId")}", "createdAt" to l.long("createdAt"), "user" to member(it)) }
            }))
        }
        on("GET", "(news|bulletin)/([^/]+)/comments") { c ->
            val item = find(c.groups[0], c.groups[1]) ?: return@on notFound("Item")
            val sorted = item.arr("comments").objs().sortedBy { it.long("createdAt") }
            ok(page(c, (if (c.query["sort"] == "-date") sorted.reversed() else sorted).map { comment(it, c.me) }))
        }
        on("POST", "(news|bulletin)/([^/]+)/comments") { c ->
            val item = find(c.groups[0], c.groups[1]) ?: return@on notFound("Item")
            val parts = c.json().get("comment")
            val html = when {
                parts is JsonArray -> parts.objs().joinToString("") { p ->
                    val text = escapeHtml(p.s("text").orEmpty())
                    if (p.s("type") == "mention") "<mention data-user-id=\"${escapeHtml(p.s("userId").orEmpty())}\">$text</mention>" else text
                }
                parts is JsonPrimitive -> escapeHtml(parts.asString)
                else -> ""
            }
            if (html.isBlank()) return@on fail(422, "A comment cannot be empty.")
            val stored = obj("id" to newId(), "userId" to c.meId, "comment" to html, "createdAt" to now())
            item.arr("comments").add(stored)
            ok(comment(stored, c.me))
        }
        on("DELETE", "(news|bulletin)/([^/]+)/comments/([^/]+)") { c ->
            val comments = (find(c.groups[0], c.groups[1]) ?: return@on notFound("Item")).arr("comments")
            val target = comments.objs().firstOrNull { it.s("id") == c.groups[2] } ?: return@on notFound("Comment")
            if (target.s("userId") != c.meId && !isAdmin(c.me)) return@on fail(403, "You may not delete this comment.")
            comments.remove(target); ok()
        }

        // --- the other areas: stubs/host/stubs/Endpoints*.kt
        areas.forEach { it(this) }

        // --- notifications, search, dashboard feeds
        on("GET", "notifications") { c ->
            ok(page(c, list("notifications").filter { it.s("userId") == null || it.s("userId") == c.meId }
                .sortedByDescending { it.long("date") }.map { it.without("userId") }))
        }
        on("GET", "search") { c -> ok(search(c.query["q"].orEmpty().let(::decode).trim().lowercase())) }
        on("GET", "polls") { c -> ok(page(c, list("polls").filter { !it.has("active") || it.bool("active") }.map { poll(it, c.me) })) }
        on("GET", "poll") { c -> list("polls").firstOrNull { !it.has("active") || it.bool("active") }?.let { ok(poll(it, c.me)) } ?: notFound("Poll") }
        on("POST", "polls?/([^/]+)/vote") { c ->
            val p = find("polls", c.groups[0]) ?: return@on notFound("Poll")
            val body = c.json()
            val option = body.s("optionId") ?: body.s("option") ?: body.s("id")
            if (p.arr("options").objs().none { it.s("id") == option }) return@on fail(422, "Unknown option.")
            p.o("votes").addProperty(c.meId, option)
            ok(poll(p, c.me))
        }
        on("GET", "birthdays") { c -> ok(page(c, list("users").filter(::isBirthday).map(::member))) }
    }

    internal fun menu(parentId: String?): List<JsonObject> =
        list("moremenu").filter { it.s("parentId") == parentId }.sortedBy { it.long("sortOrder") }.map { it.without("parentId") }

    internal fun follow(c: Call, follow: Boolean): Reply {
        val target = find("users", c.groups[0]) ?: return notFound("User")
        if (target.s("id") == c.meId) return fail(422, "You cannot follow yourself.")
        val ids = c.me.arr("followingIds")
        ids.remove(JsonPrimitive(target.s("id")))
        if (follow) ids.add(target.s("id"))
        return ok(profile(target, c.me))
    }

    internal fun like(c: Call, like: Boolean): Reply {
        val item = find(c.groups[0], c.groups[1]) ?: return notFound("Item")
        val likes = item.arr("likes")
        likes.objs().filter { it.s("userId") == c.meId }.forEach { likes.remove(it) }
        if (like) likes.add(obj("userId" to c.meId, "createdAt" to now()))
        return ok(obj("likeCount" to likes.size(), "liked" to like))
    }

    internal fun search(q: String): JsonArray {
        val out = JsonArray()
        if (q.isEmpty()) return out
        list("users").filter { fullName(it).lowercase().contains(q) }.forEach {
            out.add(obj("id" to it.s("id"), "title" to fullName(it), "subtitle" to it.s("subtitle").orEmpty(), "imageUrl" to it.s("imageUrl").orEmpty(), "type" to "user"))
        }
        list("news").filter { it.s("title").orEmpty().lowercase().contains(q) }.forEach {
            out.add(obj("id" to it.s("id"), "title" to it.s("title"), "subtitle" to it.s("displayDate").orEmpty(), "date" to it.long("date"), "imageUrl" to it.s("imageUrl").orEmpty(), "type" to "news"))
        }
        list("calendar").filter { it.s("title").orEmpty().lowercase().contains(q) }.forEach {
            out.add(obj("id" to it.s("id"), "title" to it.s("title"), "subtitle" to it.s("location").orEmpty(), "date" to it.long("date"), "imageUrl" to it.s("imageUrl").orEmpty(), "type" to "calendar"))
        }
        listOf("groups" to "group", "houses" to "house").forEach { (key, type) ->
            list(key).filter { it.s("title").orEmpty().lowercase().contains(q) }.forEach {
                out.add(obj("id" to it.s("id"), "title" to it.s("title"), "subtitle" to it.s("subtitle").orEmpty(), "imageUrl" to it.s("imageUrl").orEmpty(), "type" to type))
            }
        }
        return out
    }

    private companion object {
        val SCOPES = setOf("members", "alumni", "lustrum")
        val TIME = Regex("@now([+-]\\d+)([dhmy])")
    }
}

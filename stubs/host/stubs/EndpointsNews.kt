package stubs

import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Endpoints of the news area; register each with on(METHOD, "path regex") { call -> ... }. */
internal fun StubServer.newsEndpoints() {
    // POST news: multipart title, publicationDate (yyyy-MM-dd)?, text, image0..n; only for users allowed to post
    on("POST", "news") { c ->
        if (!c.me.o("permissions").bool("isFloatingActionEnabled")) return@on fail(403, "You may not post news.")
        val form = newsFormParts(c)
        val title = form["title"]?.trim().orEmpty()
        if (title.isEmpty()) return@on fail(422, "A title is required.")
        val day = form["publicationDate"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: return@on fail(422, "publicationDate must be yyyy-MM-dd.") }
        val id = newId()
        val item = obj(
            "id" to id, "title" to title, "date" to (day?.atStartOfDay(ZoneOffset.UTC)?.toEpochSecond() ?: now()),
            "displayDate" to (day ?: LocalDate.now(ZoneOffset.UTC)).format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)),
            "text" to form["text"].orEmpty(), "userId" to c.meId,
            "media" to form.keys.filter { it.matches(Regex("image\\d+")) }.sorted().map { obj("type" to "image", "url" to "@base/images/$id-$it.png") },
            "likes" to emptyList<Any>(), "comments" to emptyList<Any>(),
        )
        state.arr("news").add(item)
        ok(news(item, c.me))
    }

    // POST bulletin: multipart title, description, categoryId, ownerId? (one of the user's groups), image0..n
    on("POST", "bulletin") { c ->
        val form = newsFormParts(c)
        val title = form["title"]?.trim().orEmpty()
        if (title.isEmpty()) return@on fail(422, "A title is required.")
        val category = find("bulletinCategories", form["categoryId"]) ?: return@on fail(422, "Unknown category.")
        val owner = form["ownerId"]?.let { ownerId ->
            c.me.arr("ixvarioItems").objs().firstOrNull { it.s("id") == ownerId }
                ?: return@on fail(403, "You may not post for this group.")
        }
        val id = newId()
        val item = obj(
            "id" to id, "categoryId" to category.s("id"), "userId" to c.meId, "title" to title,
            "description" to form["description"].orEmpty(), "createdAt" to now(), "createdAtDisplay" to "Just now",
            "media" to form.keys.filter { it.matches(Regex("image\\d+")) }.sorted().map { obj("type" to "image", "url" to "@base/images/$id-$it.png") },
            "likes" to emptyList<Any>(), "comments" to emptyList<Any>(), "readBy" to emptyList<Any>(),
        )
        owner?.let { g -> item.add("ownerGroup", obj("id" to g.s("id"), "title" to g.s("title"), "subtitle" to g.s("subtitle"), "type" to g.s("type"), "imageUrl" to g.s("imageUrl"))) }
        state.arr("bulletin").add(item)
        ok(bulletin(item, c.me))
    }
}

/** The parts of a multipart/form-data body by name; a file part's value is its (byte-mangled) content. */
private fun StubServer.newsFormParts(c: StubServer.Call): Map<String, String> {
    val boundary = c.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return emptyMap()
    return c.body.split("--$boundary").mapNotNull { part ->
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
    }.toMap()
}

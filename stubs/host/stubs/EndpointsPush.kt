package stubs

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange

/**
 * Endpoints of the push area (sending a push as manager) and of the content area (magazine and
 * documents, PDF files, map images, photo albums, suspensions); register each with
 * on(METHOD, "path regex") { call -> ... }. Notifications and search are in StubServer.kt.
 */
internal fun StubServer.pushEndpoints() {
    // --- sending a push (managers only): target filters form a tree, a push is stored and listed
    on("GET", "push/targetFilterOptions") { c ->
        val parents = c.query["parent"].orEmpty().split(',').filter { it.isNotBlank() }
        val options = list("pushTargetFilters").filter { (it.s("parentId") ?: "") == parents.lastOrNull().orEmpty() }
        ok(page(c, options.map { it.without("parentId") }))
    }
    on("POST", "push") { c ->
        if (!c.me.o("rights").bool("canManage") && !isAdmin(c.me)) return@on fail(403, "You may not send push messages.")
        val body = c.json()
        val title = body.s("title").orEmpty().trim()
        val message = body.s("message").orEmpty().trim()
        if (title.isEmpty() || message.isEmpty()) return@on fail(422, "A title and a message are required.")
        if (body.s("target").isNullOrEmpty()) return@on fail(422, "A target is required.")
        val newsItem = body.s("newsItem")
        if (newsItem != null && find("news", newsItem) == null) return@on fail(422, "Unknown news item.")
        val push = obj("id" to newId(), "senderId" to c.meId, "title" to title, "message" to message,
            "target" to body.s("target"), "targetId" to body.s("targetId"), "newsItem" to newsItem, "date" to now())
        state.arr("pushes").add(push)
        // everyone receives it in the notification list
        state.arr("notifications").add(obj("id" to newId(), "date" to now(), "title" to title, "message" to message,
            "data" to if (newsItem != null) obj("type" to "news", "itemType" to "news", "itemId" to newsItem, "senderId" to c.meId) else obj("senderId" to c.meId)))
        ok(push)
    }

    // --- magazine / documents; each document's PDF is served under /files/
    on("GET", "magazine") { (state.get("magazine") as? JsonObject)?.let { ok(it) } ?: notFound("Magazine") }

    // --- map images
    on("GET", "map") { c -> ok(page(c, list("map"))) }

    // --- photo albums, newest first
    on("GET", "photoalbums") { c -> ok(page(c, list("photoalbums").sortedByDescending { it.long("date") })) }

    // --- suspensions, the ones still running
    on("GET", "suspensions") { c -> ok(page(c, list("suspensions").filter { it.long("until") == 0L || it.long("until") >= now() })) }
}

/** GET /files/NAME: the stored file's PDF, a one-page document showing its title (404 when unknown). */
internal fun StubServer.sendFile(exchange: HttpExchange, name: String) {
    val file = synchronized(state) { state.o("files").getAsJsonObject(name)?.s("title") }
        ?: return send(exchange, 404, ByteArray(0), "application/pdf")
    send(exchange, 200, onePagePdf(file), "application/pdf")
}

internal fun onePagePdf(text: String): ByteArray {
    val safe = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    val content = "BT /F1 18 Tf 72 720 Td ($safe) Tj ET"
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${content.length} >>\nstream\n$content\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

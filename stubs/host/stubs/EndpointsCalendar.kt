/*
 * Registers the stub server's form and room reservation handlers, which read and write the
 * server's shared state: forms are looked up in "forms", in calendar events or in the survey, and
 * reservation data sits under "reserve". A form submission or reservation is first checked field
 * by field with filled against the submitted multipart values, answered with 422 listing the
 * missing labels, and otherwise stored with a new id. Blocks are built fresh on each call, one per
 * room and block template, and are taken when a reservation holds that date and block id. A day
 * with all blocks free is "available", with none free "occupied", else "busy".
 */
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset

/**
 * Endpoints of the calendar area: forms (generic and event enrolment) and room reservation.
 * Events themselves (GET calendar, calendar/{id}) are served by StubServer.kt.
 */
internal fun StubServer.calendarEndpoints() {
    // --- forms: a form lives in "forms", inside an enrol event ("calendar"[].form) or in the entry survey
    on("GET", "forms/([^/]+)") { c -> form(c.groups[0])?.let { ok(it) } ?: notFound("Form") }
    on("POST", "forms/([^/]+)/submit") { c ->
        val form = form(c.groups[0]) ?: return@on notFound("Form")
        val values = multipart(c)
        val missing = form.arr("formFields").objs().filter { it.bool("isRequired") && !filled(it, values[it.s("id")]) }
        if (missing.isNotEmpty()) return@on fail(422, "Required: " + missing.joinToString { it.s("label").orEmpty() })
        val stored = obj("id" to newId(), "formId" to form.s("id"), "userId" to c.meId, "createdAt" to now(), "values" to values)
        state.arr("formSubmissions").add(stored)
        ok(stored)
    }

    // --- room reservation: "reserve" holds info (activities, rooms), blocks (per day), formfields, reservations
    on("GET", "reserve/info") { ok(reserve().o("info")) }
    on("GET", "reserveTermsAndConditions") { ok(reserve().o("terms")) }
    on("GET", "reserve/formfields") { c ->
        if (activity(c.query["activityId"]) == null) return@on notFound("Activity")
        ok(reserve().o("formfields"))
    }
    on("GET", "reserve/days") { c ->
        val activity = activity(c.query["activityId"]) ?: return@on notFound("Activity")
        val month = YearMonth.from(day(c.query["timestamp"]) ?: return@on fail(422, "timestamp is required"))
        val rooms = roomsFor(activity, c.query["preferenceRoomId"])
        ok(page(c, (1..month.lengthOfMonth()).map { month.atDay(it) }.map { date ->
            val blocks = blocksOn(date, rooms)
            val free = blocks.count { it.s("status") == "available" }
            obj("timestamp" to date.atStartOfDay(ZoneOffset.UTC).toEpochSecond(),
                "availability" to when { free == blocks.size -> "available"; free == 0 -> "occupied"; else -> "busy" })
        }))
    }
    on("GET", "reserve/blocks") { c ->
        val activity = activity(c.query["activityId"]) ?: return@on notFound("Activity")
        val date = day(c.query["timestamp"]) ?: return@on fail(422, "timestamp is required")
        ok(page(c, blocksOn(date, roomsFor(activity, null))))
    }
    on("POST", "reserve/reservation") { c ->
        val values = multipart(c)
        val activity = activity(values["general[activityId]"]) ?: return@on fail(422, "Unknown activity.")
        val date = runCatching { LocalDate.parse(values["general[date]"]) }.getOrNull() ?: return@on fail(422, "A date is required.")
        val blockId = values["general[blockId]"].orEmpty()
        val block = blocksOn(date, roomsFor(activity, null)).firstOrNull { it.s("id") == blockId }
            ?: return@on fail(422, "Unknown block.")
        if (block.s("status") != "available") return@on fail(409, "This block is already taken.")
        val formfields = reserve().o("formfields")
        if (formfields.bool("showTermsCheckbox") && values["general[termsAccepted]"] != "true")
            return@on fail(422, "The terms and conditions must be accepted.")
        val fields = listOf("general", "activity", "room").flatMap { formfields.arr(it).objs() }
        val missing = fields.filter { it.bool("isRequired") && !filled(it, values[it.s("id")]) }
        if (missing.isNotEmpty()) return@on fail(422, "Required: " + missing.joinToString { it.s("label").orEmpty() })
        val stored = obj("id" to newId(), "userId" to c.meId, "activityId" to activity.s("id"), "roomId" to block.s("roomId"),
            "blockId" to blockId, "date" to date.toString(), "createdAt" to now(), "values" to values)
        reserve().arr("reservations").add(stored)
        ok(stored)
    }
}

private fun StubServer.form(id: String): JsonObject? =
    find("forms", id) ?: (list("calendar").mapNotNull { it.get("form") as? JsonObject } + listOfNotNull((state.get("survey") as? JsonObject)?.get("form") as? JsonObject))
        .firstOrNull { it.s("id") == id }

/** Whether a submitted value fills a required field of its type (as the app's FormField.isValid). */
private fun StubServer.filled(field: JsonObject, value: String?): Boolean {
    if (value.isNullOrBlank()) return false
    val ids = field.arr("options").objs().map { it.s("id") }
    return when (field.s("type")?.lowercase()) {
        "checkbox-field" -> value == "true"
        "stepper-field" -> (value.toIntOrNull() ?: 0) > 0
        "checkboxes-field" -> JsonParser.parseString(value).asJsonArray.size() > 0
        "menu-field" -> JsonParser.parseString(value).asJsonArray.objs().any { it.long("value") > 0 }
        "radio-buttons-field", "dropdown-field", "arrivaltime-field" -> value in ids
        else -> true
    }
}

/** The parts of a multipart/form-data body: name → value (a file part gives its file name). */
private fun StubServer.multipart(c: StubServer.Call): Map<String, String> {
    val boundary = c.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: return emptyMap()
    if (boundary.isEmpty()) return emptyMap()
    val out = linkedMapOf<String, String>()
    for (part in c.body.split("--$boundary")) {
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        out[name] = file ?: part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
    }
    return out
}

private fun StubServer.reserve(): JsonObject = state.o("reserve")

private fun StubServer.activity(id: String?): JsonObject? = reserve().o("info").arr("activities").objs().firstOrNull { it.s("id") == id }

/** The rooms an activity may use, or only the preferred one when given (and allowed). */
private fun StubServer.roomsFor(activity: JsonObject, preferred: String?): List<JsonObject> {
    val allowed = activity.arr("rooms").strings()
    return reserve().o("info").arr("rooms").objs()
        .filter { it.s("id") in allowed && (preferred == null || preferred == "any" || it.s("id") == preferred) }
}

private fun day(timestamp: String?): LocalDate? =
    timestamp?.toLongOrNull()?.let { Instant.ofEpochSecond(it).atOffset(ZoneOffset.UTC).toLocalDate() }

/** Every block of every room on [date]; one id per room and block; taken or past ones are not available. */
private fun StubServer.blocksOn(date: LocalDate, rooms: List<JsonObject>): List<JsonObject> {
    val taken = reserve().arr("reservations").objs().filter { it.s("date") == date.toString() }.map { it.s("blockId") }.toSet()
    val past = date.isBefore(LocalDate.now(ZoneOffset.UTC))
    return rooms.flatMap { room ->
        reserve().arr("blocks").objs().map { block ->
            val id = "${room.s("id")}-${block.s("id")}"
            obj("id" to id, "roomId" to room.s("id"), "roomTitle" to room.s("title"),
                "timestamp" to date.atStartOfDay(ZoneOffset.UTC).toEpochSecond(), "time" to block.s("time"),
                "status" to if (past) "unavailable" else if (id in taken) "occupied" else "available")
        }
    }
}

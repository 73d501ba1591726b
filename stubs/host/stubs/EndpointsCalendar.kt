package stubs

/** Endpoints of the calendar area; register each with on(METHOD, "path regex") { call -> ... }. */
internal fun StubServer.calendarEndpoints() {
}

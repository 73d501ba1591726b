package stubs

/** Endpoints of the members area; register each with on(METHOD, "path regex") { call -> ... }. */
internal fun StubServer.membersEndpoints() {
}

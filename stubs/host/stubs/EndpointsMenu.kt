package stubs

/** Endpoints of the menu area; register each with on(METHOD, "path regex") { call -> ... }. */
internal fun StubServer.menuEndpoints() {
}

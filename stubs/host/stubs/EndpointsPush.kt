package stubs

/** Endpoints of the push area; register each with on(METHOD, "path regex") { call -> ... }. */
internal fun StubServer.pushEndpoints() {
}

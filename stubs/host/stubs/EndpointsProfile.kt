package stubs

/** Endpoints of the profile area; register each with on(METHOD, "path regex") { call -> ... }. */
internal fun StubServer.profileEndpoints() {
}

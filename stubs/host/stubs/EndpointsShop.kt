package stubs

/** Endpoints of the shop area; register each with on(METHOD, "path regex") { call -> ... }. */
internal fun StubServer.shopEndpoints() {
}

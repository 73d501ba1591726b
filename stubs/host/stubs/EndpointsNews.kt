package stubs

/** Endpoints of the news area; register each with on(METHOD, "path regex") { call -> ... }. */
internal fun StubServer.newsEndpoints() {
}

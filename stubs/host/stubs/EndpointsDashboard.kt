package stubs

/** Endpoints of the dashboard area; register each with on(METHOD, "path regex") { call -> ... }. */
internal fun StubServer.dashboardEndpoints() {
}

package stubs

/**
 * Endpoints of the menu area: the onboarding slides (public, shown before login). The More menu
 * (moremenu, moremenu/{id}/children, moremenu/{id}), the info pages and the survey are served by
 * StubServer.kt; a survey's answers go to forms/{id}/submit (EndpointsCalendar.kt).
 */
internal fun StubServer.menuEndpoints() {
    on("GET", "onboarding", public = true) { c ->
        ok(obj("items" to list("onboarding").sortedBy { it.long("sortOrder") }.map { it.without("sortOrder") }))
    }
}

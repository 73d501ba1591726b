package stubs

/** The stub server's endpoints by area, each in its own file (EndpointsX.kt). */
internal val StubServer.areas: List<StubServer.() -> Unit>
    get() = listOf(
        StubServer::dashboardEndpoints, StubServer::menuEndpoints, StubServer::profileEndpoints,
        StubServer::newsEndpoints, StubServer::calendarEndpoints, StubServer::membersEndpoints,
        StubServer::pushEndpoints, StubServer::shopEndpoints,
    )

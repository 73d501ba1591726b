package stubs

import org.junit.rules.ExternalResource

/**
 * The host's part around the app under Robolectric: the device's key store stand-in and the stub
 * server, whose address the app reads from the system property api.base.url.
 */
class AppHost : ExternalResource() {
    val server = StubServer()

    override fun before() {
        FakeAndroidKeyStore.install()
        server.start()
        System.setProperty("api.base.url", server.baseUrl)
    }

    override fun after() {
        server.stop()
        System.clearProperty("api.base.url")
    }
}

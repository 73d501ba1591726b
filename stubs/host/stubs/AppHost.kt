package stubs

import org.junit.rules.ExternalResource

/**
 * The host's part around the app under Robolectric: the device's key store stand-in, the stub
 * server, whose address the app reads from the system property api.base.url, and a user who allows
 * notifications when the app asks.
 */
class AppHost : ExternalResource() {
    val server = StubServer()

    override fun before() {
        FakeAndroidKeyStore.install()
        server.start()
        System.setProperty("api.base.url", server.baseUrl)
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    override fun after() {
        server.stop()
        System.clearProperty("api.base.url")
    }
}

/*
 * Checks that ApiClient.setBaseUrl throws IllegalArgumentException for an address without a
 * trailing slash. The server URL system property is cleared for the call and put back afterwards.
 */
package app.camera

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @Test(expected = IllegalArgumentException::class)
    fun setBaseUrlRejectsUrlWithoutTrailingSlash() {
        // the setting would replace the address under test
        val setting = System.clearProperty(ApiClient.SERVER_URL_PROPERTY)
        try {
            ApiClient.instance.setBaseUrl("http://127.0.0.1:8080/api")
        } finally {
            System.setProperty(ApiClient.SERVER_URL_PROPERTY, setting)
        }
    }
}

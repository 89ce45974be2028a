/*
 * Runs a few library jobs in order under Robolectric and prints their results instead of asserting
 * them. Initialization comes first because later calls read the application context. It then logs
 * an activate-app event with attribution triggers on, builds purchase parameters, reads a preset
 * referrer, applies a profile response and reads a config flag.
 */
package unnamed

import android.os.Bundle
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The example, not a test: `mvn -q test -Dtest=Example` starts the library under Robolectric and prints what a few jobs return. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test fun run() {
        SdkRuntime.initialize(RuntimeEnvironment.getApplication())
        Features.enabled += Feature.GPSARATriggers
        SdkHelper.logEvent(AppEvent("fb_mobile_activate_app", false, null), AppIdentity("example.app"))
        println("app event: activate app logged = ${AppEventsState.activateAppLogged}, triggers = ${AttributionService.received}")
        // With a null builder, the call creates the operational parameters itself.
        val (bundle, builder) = SdkHelper.logPurchaseParams(Bundle().apply { putString("fb_iap_product_id", "coins_100") }, null, false)
        println("purchase parameters: fb_content_id = ${bundle?.getString("fb_content_id")}, operational = ${builder?.params}")
        InstallReferrerConnection.referrer = "utm_source=example"
        println("install referrer: ${SdkHelper.readInstallReferrerAndWait()}")
        // The JSON has no link or picture fields, so the profile's two URIs come out null.
        SdkHelper(0).onSuccess(JSONObject("""{"id":"42","first_name":"Ada","name":"Ada Lovelace"}"""))
        println("current profile: ${ProfileRegistry.provider.obtain().currentProfile}")
        println("upload interval flag: ${SdkHelper.UPLOAD_INTERVAL.supply()} ms")
    }
}

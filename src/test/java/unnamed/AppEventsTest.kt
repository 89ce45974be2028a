/*
 * Robolectric tests of SdkHelper.logEvent and a few state helpers. Each test first resets the
 * shared objects, then logs through log(), which waits on both executors so every queued stage has
 * finished before the assertions. The tests cover every stage running with all features on,
 * filtering of implicit events, later stages still running after a stage is disabled or throws,
 * clearLogs waiting for the SDK lock, and purchase parameters split between the bundle and the
 * builder.
 */
package unnamed

import android.os.Bundle
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Waits until the executor has run what was handed to it before. */
fun drain(executor: ExecutorService) { executor.submit {}.get(5, TimeUnit.SECONDS) }

@RunWith(RobolectricTestRunner::class)
class AppEventsTest {
    /**
     * Singleton objects keep their state across tests in one process, so each test starts with no
     * features, no disabled objects, empty stores and every service available.
     */
    @Before fun start() {
        SdkRuntime.initialize(RuntimeEnvironment.getApplication())
        CrashShield.disabledObjects.clear()
        Features.enabled.clear()
        EventProcessor.events.clear()
        listOf(OnDeviceEventService, AttributionService, CustomAudienceService).forEach { it.received.clear(); it.available = true }
        OnDeviceProcessing.implicitEventNames = emptySet()
        PacaProcessor.initialized = false
        AppEventsState.activateAppLogged = false
    }

    private fun log(name: String, implicit: Boolean, json: JSONObject? = null) = AppEvent(name, implicit, json).also {
        SdkHelper.logEvent(it, AppIdentity("app"))
        // Waits on both executors, because stages may queue work on either one.
        drain(EventProcessor.executor)
        drain(SdkRuntime.getExecutor())
    }

    @Test fun logEventRunsEveryStage() {
        // All three features are on so that every stage fires; the JSON's _eventName, "purchase",
        // is what the audience service is expected to receive.
        Features.enabled += Feature.values()
        val event = log("fb_mobile_activate_app", false, JSONObject().put("_eventName", "purchase"))
        assertEquals(listOf(event), EventProcessor.events["app"])
        assertEquals(listOf("app" to event), OnDeviceEventService.received)
        // The trigger stage sends the event's own name, not the JSON _eventName.
        assertEquals(listOf("app" to "fb_mobile_activate_app"), AttributionService.received)
        // PacaProcessor starts uninitialized, so logging is expected to initialize it.
        assertTrue(PacaProcessor.initialized)
        assertEquals(listOf("purchase"), CustomAudienceService.received)
        assertTrue(AppEventsState.activateAppLogged)
    }

    @Test fun implicitEventsAreForwardedOnlyWhenListed() {
        Features.enabled += listOf(Feature.OnDevicePostInstallEventProcessing, Feature.GPSPACAProcessing)
        OnDeviceProcessing.implicitEventNames = setOf("listed")
        // An implicit event missing from implicitEventNames, so the on-device service gets nothing
        // for it.
        log("unlisted", true)
        val listed = log("listed", true)
        assertEquals(listOf("app" to listed), OnDeviceEventService.received)
        assertTrue(CustomAudienceService.received.isEmpty())
        assertFalse(AppEventsState.activateAppLogged)
    }

    @Test fun disabledOrFailingStagesLetLaterStagesRun() {
        Features.enabled += Feature.GPSPACAProcessing
        // Disabling the EventProcessor class itself, not an instance, is expected to skip the
        // storing stage.
        CrashShield.disabledObjects += EventProcessor::class.java
        // PacaProcessor looks initialized and enabled while its service is down, so its send
        // throws and the instance is expected to land in CrashShield.
        CustomAudienceService.available = false
        PacaProcessor.initialized = true
        PacaProcessor.enabled = true
        log("fb_mobile_activate_app", false, JSONObject().put("_eventName", "purchase"))
        assertNull(EventProcessor.events["app"])
        assertTrue(PacaProcessor.INSTANCE in CrashShield.disabledObjects)
        // The activate-app flag still gets set after the failed stage.
        assertTrue(AppEventsState.activateAppLogged)
    }

    @Test fun clearLogsWaitsForTheSdkLock() {
        val done = CountDownLatch(1)
        // Holding SdkRuntime.LOCK keeps clearLogs blocked; no countdown within 200 ms shows it
        // waited, and once the lock is released it must finish within 5 s.
        synchronized(SdkRuntime.LOCK) {
            thread { SdkHelper.clearLogs("app"); done.countDown() }
            assertFalse(done.await(200, TimeUnit.MILLISECONDS))
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test fun currentLimitIsZeroWhileStateIsDisabled() {
        AppEventsState.limit = 5
        assertEquals(5, SdkHelper.currentLimit())
        // Disabling the AppEventsState class makes currentLimit answer 0 instead of reading limit.
        CrashShield.disabledObjects += AppEventsState::class.java
        assertEquals(0, SdkHelper.currentLimit())
    }

    @Test fun purchaseParamsKeepBothFlagsWithDefaultContentId() {
        // Switched on only for the first call and off again before the assertions, so later tests
        // see it off.
        ImplicitPurchase.enabled = true
        val bundle = Bundle().apply { putString("fb_iap_product_id", "p1") }
        val (params, builder) = SdkHelper.logPurchaseParams(bundle, ParamsBuilder(), false)
        ImplicitPurchase.enabled = false
        // fb_iap_product_id is copied to fb_content_id in a new bundle, and the caller's bundle is
        // left without it.
        assertEquals("p1", params!!.getString("fb_content_id"))
        // Flag values are stored as strings: "1" for implicit purchase logging, "0" for autolog,
        // which is off, and "client_manual" as the default content id source.
        val flags = mapOf("is_implicit_purchase_logging_enabled" to "1", "android_dynamic_ads_content_id" to "client_manual", "is_autolog_app_events_enabled" to "0")
        assertEquals(flags, builder!!.params)
        assertFalse(bundle.containsKey("fb_content_id"))
        // With true as the third argument, no fb_content_id is added.
        assertNull(SdkHelper.logPurchaseParams(bundle, null, true).first!!.getString("fb_content_id"))
    }
}

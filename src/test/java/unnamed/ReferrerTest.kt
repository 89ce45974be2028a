/*
 * Tests the install referrer flow: reading with and without waiting, the feature-not-supported
 * answer, scheduling of the repeating referrer job, and the date window check. Each test first
 * resets the connection's referrer and the disabled objects, and await() polls for results that
 * arrive on another thread. The first referrer stored is expected to stick, while a missing one
 * leaves later reads free to ask again.
 */
package unnamed

import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Polls [condition] for up to 5 s. */
fun await(condition: () -> Boolean) {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
    // Fails through assertTrue once 5 s have passed, sleeping 20 ms between polls; nanoTime is
    // used so wall-clock changes don't shift the deadline.
    while (!condition()) { assertTrue("timed out", System.nanoTime() < end); Thread.sleep(20) }
}

@RunWith(RobolectricTestRunner::class)
class ReferrerTest {
    @Before fun start() {
        SdkRuntime.initialize(RuntimeEnvironment.getApplication())
        // The referrer to be answered is shared across tests, so it is set back to null first.
        InstallReferrerConnection.referrer = null
        CrashShield.disabledObjects.clear()
    }

    @Test fun readAndWaitStoresTheReferrerOnce() {
        InstallReferrerConnection.referrer = "utm_source=store"
        assertEquals("utm_source=store", SdkHelper.readInstallReferrerAndWait())
        InstallReferrerConnection.referrer = "other"
        // The new answer is ignored and the referrer already stored is returned.
        assertEquals("utm_source=store", SdkHelper.readInstallReferrerAndWait())
    }

    @Test fun readAndWaitWithoutReferrerAnswersNullAndTriesAgainLater() {
        val start = System.nanoTime()
        assertNull(SdkHelper.readInstallReferrerAndWait())
        // Under 4 s shows that a missing referrer doesn't make the wait run to a long timeout.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(4))
        InstallReferrerConnection.referrer = "late"
        // After a null answer, the next read asks again and gets the new value.
        assertEquals("late", SdkHelper.readInstallReferrerAndWait())
    }

    @Test fun featureNotSupportedEndsTheSearch() {
        val latch = CountDownLatch(1)
        val callback = ReferrerCallback(InstallReferrerConnection(RuntimeEnvironment.getApplication()), ReferrerHandler(), latch)
        // FEATURE_NOT_SUPPORTED stores no referrer but sets is_referrer_updated, so the later read
        // answers null without asking again.
        callback.onAnswer(InstallReferrerConnection.FEATURE_NOT_SUPPORTED, null)
        // The latch reaches zero because the finally block always counts it down.
        assertEquals(0L, latch.count)
        InstallReferrerConnection.referrer = "r"
        assertNull(SdkHelper.readInstallReferrerAndWait())
    }

    @Test fun readWithoutWaitingGivesTheReferrerOnceAnswered() {
        InstallReferrerConnection.referrer = "r"
        SdkHelper.readInstallReferrer()
        await { SdkHelper.readInstallReferrer() == "r" }
        // Even with AppEventsState disabled, both reads still return the referrer already stored.
        CrashShield.disabledObjects.add(AppEventsState::class.java)
        assertEquals("r", SdkHelper.readInstallReferrer())
        assertEquals("r", SdkHelper.readInstallReferrerAndWait())
    }

    @Test fun referrerTaskIsScheduledOnce() {
        // With scheduler cleared, the first call has to create one and the second must reuse it.
        AppEventsState.scheduler = null
        InstallReferrerConnection.referrer = "daily"
        SdkHelper.scheduleReferrerTask()
        val scheduler = AppEventsState.getScheduler()!!
        SdkHelper.scheduleReferrerTask()
        assertSame(scheduler, AppEventsState.getScheduler())
        await { scheduler.completedTaskCount >= 1 }
        // One task is still queued after a run completes, so the job repeats instead of running
        // once.
        assertEquals(1, scheduler.queue.size)
        InstallReferrerConnection.referrer = null
        // The referrer from the first run is kept even though the connection now answers null.
        await { SdkHelper.readInstallReferrer() == "daily" }
        scheduler.shutdownNow()
    }

    @Test fun compareWindowAgainstFreshness() {
        // A null first date gives (true, true) whatever the second date is.
        assertEquals(DateCheckResult(true, true), SdkHelper.compareWindow(null, Date()))
        val minute = 60_000L
        // Both dates are offsets from one captured now, so the results don't depend on when the
        // test runs.
        val now = System.currentTimeMillis()
        // date1 two hours old, over the 1 h maxAge: date is compared with now
        assertEquals(DateCheckResult(false, false), SdkHelper.compareWindow(Date(now - 30 * minute), Date(now - 120 * minute)))
        // date1 fresh: date is compared with date1
        assertEquals(DateCheckResult(true, true), SdkHelper.compareWindow(Date(now - 30 * minute), Date(now - 45 * minute)))
    }
}

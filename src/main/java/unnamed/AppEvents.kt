/*
 * Holds the state an app event passes through: a registry of objects that threw, the runtime
 * context and executor, the per-application event store, the feature switches, and the stages that
 * forward events to device services. ProcessorTask and PostInstallTask are Runnables whose variant
 * number picks their work, and any other variant does nothing. SdkRuntime.initialize must run
 * before anything reads the application context, because the lateinit field throws if it is read
 * first. Most fields are volatile or concurrent collections because executor threads and callers
 * read and write them.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import org.json.JSONObject

class AppEvent(val name: String, val implicit: Boolean, val json: JSONObject?)

class AppIdentity(val applicationId: String)

/** Stages (classes or instances) that threw once are kept here and skipped from then on. */
object CrashShield {
    /**
     * A concurrent key set, so handleThrowable can add to it from any thread; nothing here removes
     * entries, so an object stays in the set until something clears it, as the tests do.
     */
    @JvmField val disabledObjects: MutableSet<Any> = ConcurrentHashMap.newKeySet()

    @JvmStatic
    fun handleThrowable(o: Any, e: Throwable) {
        // Logs at error level with the throwable before adding the object; adding the same object
        // twice still leaves one entry.
        Log.e("CrashShield", "Disabling $o", e)
        disabledObjects.add(o)
    }
}

/** The start: the host app calls initialize(context) before any job. */
object SdkRuntime {
    @JvmField val LOCK = Any()
    /**
     * Reading this through getApplicationContext before initialize throws
     * UninitializedPropertyAccessException; it is volatile so reads that skip LOCK still see the
     * value set under it.
     */
    @Volatile private lateinit var context: Context
    /**
     * A single thread, so submitted jobs run one at a time in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Keeps the application context rather than the caller's, so a passed Activity isn't retained;
     * a later call replaces the stored context.
     */
    @JvmStatic fun initialize(context: Context) = synchronized(LOCK) { this.context = context.applicationContext }
    @JvmStatic fun getApplicationContext(): Context = context
    @JvmStatic fun getExecutor(): ExecutorService = executor
}

/** Takes events on its own thread and keeps them per application id, in order. */
object EventProcessor {
    /**
     * Single-threaded, so tasks submitted here run in the order they arrive.
     */
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Keyed by application id; each list is created on the first event stored for that id.
     */
    @JvmField val events = ConcurrentHashMap<String, MutableList<AppEvent>>()
}

class ProcessorTask(private val identity: AppIdentity, private val variant: Int, private val event: AppEvent) : Runnable {
    override fun run() {
        // Only variant 7 does work: it appends the event to its application's list and creates a
        // CopyOnWriteArrayList for the first event of an id.
        when (variant) { 7 -> EventProcessor.events.getOrPut(identity.applicationId) { CopyOnWriteArrayList() }.add(event) }
    }
}

enum class Feature { OnDevicePostInstallEventProcessing, GPSARATriggers, GPSPACAProcessing }

/** The features the host app has switched on. */
object Features {
    /**
     * Starts empty, so every feature is off until it is added.
     */
    @JvmField val enabled: MutableSet<Feature> = ConcurrentHashMap.newKeySet()
    @JvmStatic fun isEnabled(feature: Feature) = feature in enabled
}

class OnDeviceProcessing {
    companion object {
        @JvmField val INSTANCE = OnDeviceProcessing()
        @Volatile var implicitEventNames: Set<String> = emptySet()
        /**
         * Follows OnDeviceEventService.available at each call instead of caching it.
         */
        @JvmStatic fun isEnabled() = OnDeviceEventService.available
    }
}

class PostInstallTask(private val appId: String, private val event: AppEvent, private val variant: Int) : Runnable {
    override fun run() {
        // Only variant 1 forwards the pair; send throws IllegalStateException while the service is
        // unavailable.
        when (variant) { 1 -> OnDeviceEventService.send(appId to event) }
    }
}

class TriggerProcessor {
    /** Registers the event as an attribution trigger. */
    fun process(appId: String, event: AppEvent) = AttributionService.send(appId to event.name)

    companion object { @JvmField val INSTANCE = TriggerProcessor() }
}

class PacaProcessor {
    /** Joins the custom audience of the event name; a null name joins nothing. */
    fun process(appId: String, eventName: String?) { if (eventName != null) CustomAudienceService.send(eventName) }

    companion object {
        @JvmField val INSTANCE = PacaProcessor()
        const val TAG = "PacaProcessor"
        @Volatile var initialized = false
        @Volatile var enabled = false
        /**
         * Reads service availability once; enabled keeps that value until initialize runs again.
         */
        @JvmStatic fun initialize() { enabled = CustomAudienceService.available; initialized = true }
    }
}

object AppEventsState {
    private val lock = Any()
    @Volatile @JvmField var activateAppLogged = false
    @Volatile @JvmField var limit = 0
    @Volatile @JvmField var referrerHandler = ReferrerHandler()
    /**
     * Null until a scheduler is created; the tests expect scheduleReferrerTask to set it once and
     * reuse it.
     */
    @Volatile @JvmField var scheduler: ScheduledThreadPoolExecutor? = null

    @JvmStatic fun getLock(): Any = lock
    @JvmStatic fun getScheduler() = scheduler
}

/*
 * Gives one class many unrelated interface roles, picking behaviour by an integer variant fixed at
 * construction: variant 4 makes both hierarchy reporters throw, and variants 19 to 22 choose which
 * configuration flag supply reads. The other interface methods ignore the variant: choosing a
 * module version, looking up message schema info, extracting an ArrayBuffer, building a profile
 * from a JSON reply, and writing an animated drawable's raw bytes to a file. The companion holds
 * prebuilt instances per variant plus static utilities: a file lock retried with backoff, routing
 * an app event through optional processors behind a crash shield, adding purchase parameters,
 * reading the stored install referrer, scheduling a daily job and checking dates against a maximum
 * age. Several of these utilities share AppEventsState and its lock. Both referrer readers use one
 * preferences file whose "is_referrer_updated" flag decides whether a connection is tried.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileLock
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject

/**
 * variant is public and never changes after construction. Methods that do not switch on it behave
 * the same for every instance.
 */
class SdkHelper(@JvmField val variant: Int) : GraphJsonCallback, DescriptorErrorReporter, MessageInfoSource, ValueExtractor, TypedReturn, ValueMapper, DataEncoder, FlagSupplier, ModuleVersionPolicy {

    /**
     * Delegates with variant 12, which matches no case in the switching methods. Such an instance
     * has silent reporters, and its supply reads the attribution cache TTL flag.
     */
    constructor(callback: ReferrerCallback, config: HelperConfig) : this(12) {
    }

    private fun unusedHook(resolvedClass: ResolvedClass, list: ArrayList<*>) {}

    /**
     * Identity mapping: the argument comes back unchanged.
     */
    override fun map(o: Any?): Any? {
        return o
    }

    /**
     * A non-zero local version wins and the remote version is never queried. For example, local 3
     * gives selection -1. Local 0 with remote 5 gives selection 1. When both are 0, selection
     * keeps whatever default VersionSelection starts with.
     */
    override fun selectModule(context: Context, name: String, versions: ModuleVersions): VersionSelection {
        val c = VersionSelection()
        c.localVersion = versions.getLocalVersion(context, name)
        if (c.localVersion != 0) {
            c.selection = -1
            return c
        }
        c.remoteVersion = versions.getRemoteVersion(context, name, true)
        if (c.remoteVersion != 0) {
            c.selection = 1
        }
        return c
    }

    /**
     * Only LiteMessage subclasses are handled: the class's default instance is asked through
     * dynamicMethod(3), and the result is cast to schema info. A failure of that call, or any
     * other class, is passed to the error helpers, and null is returned if control comes back.
     */
    override fun messageInfoFor(c: Class<*>): MessageSchemaInfo? {
        if (LiteMessage::class.java.isAssignableFrom(c)) {
            try {
                return LiteMessage.defaultInstance(c.asSubclass(LiteMessage::class.java)).dynamicMethod(3) as MessageSchemaInfo
            } catch (e: Exception) {
                Failures.runtime("Unable to get message info for ${c.name}", e)
                return null
            }
        } else {
            ArgumentErrors.illegalArgument("Unsupported message type: ${c.name}")
            return null
        }
    }

    /**
     * Uses the same assignability test as messageInfoFor, so a class that passes here is one that
     * messageInfoFor will try to resolve.
     */
    override fun isSupported(c: Class<*>): Boolean {
        return LiteMessage::class.java.isAssignableFrom(c)
    }

    /**
     * Only variant 4, the STRICT_REPORTER instance, turns an incomplete hierarchy into an
     * IllegalStateException. Every other variant ignores it.
     */
    override fun reportIncompleteHierarchy(resolvedClass: ResolvedClass, list: ArrayList<*>) {
        when (this.variant) {
            4 -> throw IllegalStateException("Incomplete hierarchy for class ${resolvedClass.name}, unresolved classes $list")
            else -> Unit
        }
    }

    /**
     * Same rule as the hierarchy report: only variant 4 throws, and every other variant ignores
     * it.
     */
    override fun reportCannotInferVisibility(member: CallableMember) {
        when (this.variant) {
            4 -> throw IllegalStateException("Cannot infer visibility for $member")
            else -> {}
        }
    }

    /**
     * The cast is unchecked, so a value that is not an ArrayBufferValue throws ClassCastException.
     * getReturnType below declares the matching script type.
     */
    override fun extract(value: ScriptValue): Any? {
        return (value as ArrayBufferValue).data
    }

    override fun getReturnType(): ScriptType {
        return ScriptType.JS_ARRAY_BUFFER
    }

    /**
     * Failures are only logged. No profile is changed.
     */
    override fun onFailure(error: RequestError) {
        Log.e("wr6", "Got unexpected exception: $error")
    }

    /**
     * Builds a profile from the JSON reply and makes it current. A null reply is logged and leaves
     * the current profile untouched.
     */
    override fun onSuccess(json: JSONObject?) {
        var fbid: String? = json?.optString("id")
        if (json == null || fbid == null) {
            Log.w("wr6", "No user ID returned on Me request")
            return
        }
        val link = json.optString("link")
        // The null fallback makes a missing "profile_picture" key give a null URI instead of a
        // parsed empty one.
        val profilePictureUri = json.optString("profile_picture", null)
        val currentProfile = UserProfile(
            fbid,
            json.optString("first_name"),
            json.optString("middle_name"),
            json.optString("last_name"),
            json.optString("name"),
            if (link != null) Uri.parse(link) else null,
            if (profilePictureUri != null) Uri.parse(profilePictureUri) else null,
        )
        // The new profile replaces the current one through the registry's provider.
        ProfileRegistry.provider.obtain().setCurrentProfile(currentProfile, true)
    }

    /**
     * Unwraps the holder to an animated drawable and writes the decoder's raw bytes to the file.
     * Only IOException is caught and turned into false. A wrong holder or drawable type throws
     * ClassCastException to the caller.
     */
    override fun encode(o: Any, file: File, options: EncodeOptions): Boolean {
        val drawable = (o as ResourceHolder).get() as AnimatedDrawable
        try {
            // asReadOnlyBuffer shares the bytes but has its own position and limit, so writing the
            // file does not move the decoder's own buffer.
            val data = (drawable.state.loader as FrameLoader).decoder.rawData.asReadOnlyBuffer()
            BufferFiles.writeToFile(data, file)
            return true
        } catch (e: IOException) {
            // The warning is logged only when the "GifEncoder" tag allows WARN. The false result
            // is returned either way.
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            return false
        }
    }

    /**
     * Picks a substitution for the owner's parameters. If the edge parameter requires mapping,
     * each parameter's mapping key is paired with the type argument in the same place. For
     * example, parameters [A, B] and arguments [x, y] give {keyA: x, keyB: y}. Otherwise, or when
     * there is no edge parameter, both lists become arrays for positional lookup.
     */
    fun createDescriptor(owner: ParameterOwner, list: List<TypeArgument>): Substitution {
        val parameters = owner.getParameters()
        val edgeParameter = ListOps.edgeItem(parameters)
        if (edgeParameter?.requiresMapping() == true) {
            val map = MapOps.fromPairs(
                ListOps.pairUp(parameters.map { it.mappingKey() }, list)
            )
            return MapSubstitution(1, map)
        }
        return IndexedSubstitution(parameters.toTypedArray(), list.toTypedArray(), false)
    }

    /**
     * Returns 1 whatever the options are.
     */
    override fun getEncodeStrategy(options: EncodeOptions): Int {
        return 1
    }

    /**
     * Each branch calls its gate's supplier first and then reads one flag with a default: 19 reads
     * a boolean flag defaulting to true, and 20 and 21 read long flags defaulting to 120000 and
     * 3600000. The else branch covers 22 and every variant not listed. It reads a long flag
     * defaulting to 604800000.
     */
    override fun supply(): Any? {
        when (this.variant) {
            19 -> {
                FeatureFlagGate.SUPPLIER.get()
                return FeatureFlags.FACTORY.booleanFlag("45770415", 18, true).get() as Boolean
            }

            20 -> {
                ConfigFlagGate.SUPPLIER.get()
                return ConfigFlags.FACTORY.longFlag(56, 120000L, "measurement.sgtm.upload.retry_interval").get() as Long
            }

            21 -> {
                ConfigFlagGate.SUPPLIER.get()
                return ConfigFlags.FACTORY.longFlag(70, 3600000L, "measurement.upload.interval").get() as Long
            }

            else -> {
                ConfigFlagGate.SUPPLIER.get()
                return ConfigFlags.FACTORY.longFlag(66, 604800000L, "measurement.sdk.attribution.cache.ttl").get() as Long
            }
        }
    }

    companion object {

        /**
         * Mutable, nullable slot that starts null.
         */
        @JvmField
        var sharedInstance: SdkHelper? = null
        @JvmField
        val VARIANT_1 = SdkHelper(1)
        @JvmField
        val VARIANT_2 = SdkHelper(2)
        @JvmField
        val VARIANT_3 = SdkHelper(3)
        /**
         * The only prebuilt instance whose reporter methods throw.
         */
        @JvmField
        val STRICT_REPORTER = SdkHelper(4)
        @JvmField
        val VARIANT_5 = SdkHelper(5)
        /**
         * Variants 19, 20 and 21 each select their own flag in supply. ATTRIBUTION_CACHE_TTL (22)
         * reaches supply's else branch.
         */
        @JvmField
        val DEFAULT_ON_FLAG = SdkHelper(19)
        @JvmField
        val SGTM_RETRY_INTERVAL = SdkHelper(20)
        @JvmField
        val UPLOAD_INTERVAL = SdkHelper(21)
        @JvmField
        val ATTRIBUTION_CACHE_TTL = SdkHelper(22)



        /**
         * Takes an exclusive lock on the whole file: position 0, size Long.MAX_VALUE, not shared.
         * Only an IOException whose message reports a resource deadlock is retried. Every other
         * IOException is rethrown at once.
         */
        @JvmStatic
        @Throws(IOException::class)
        suspend fun lockChannel(stream: FileOutputStream): FileLock {
            // Delays double from 10: 10, 20, 40, up to 40960. That is 13 attempts and 81910 in
            // total before delayMs passes 60000. The final attempt below lets its exception reach
            // the caller. delay suspends the coroutine and does not block the thread.
            var delayMs = 10L
            while (delayMs <= 60000L) {
                try {
                    return stream.channel.lock(0L, Long.MAX_VALUE, false)
                } catch (e: IOException) {
                    if (e.message?.contains("Resource deadlock would occur") == true) {
                        delay(delayMs)
                        delayMs *= 2
                    } else {
                        throw e
                    }
                }
            }
            return stream.channel.lock(0L, Long.MAX_VALUE, false)
        }

        /**
         * Runs an event through a series of stages in order. Each stage wrapped in CrashShield is
         * skipped when its key is disabled, and a throwable from it goes to handleThrowable, so
         * the later stages still run.
         */
        @JvmStatic
        fun logEvent(event: AppEvent, task: AppIdentity) {
            if (!CrashShield.disabledObjects.contains(EventProcessor::class.java)) {
                try {
                    // First stage: the event is always queued for EventProcessor with mode 7
                    // unless that class is disabled.
                    EventProcessor.executor.execute(ProcessorTask(task, 7, event))
                } catch (e: Throwable) {
                    CrashShield.handleThrowable(EventProcessor::class.java, e)
                }
            }
            val isEnabled = Features.isEnabled(Feature.OnDevicePostInstallEventProcessing)
            if (isEnabled && OnDeviceProcessing.isEnabled()) {
                val appId = task.applicationId
                if (!CrashShield.disabledObjects.contains(OnDeviceProcessing::class.java)) {
                    try {
                        val isImplicitEvent = event.implicit
                        val processing = OnDeviceProcessing.INSTANCE
                        if (!CrashShield.disabledObjects.contains(processing)) {

                            // Only reached for implicit events, because the || below
                            // short-circuits explicit ones. If reading the allowed names throws,
                            // the error is reported against the processing instance and the event
                            // is dropped.
                            fun isAllowedEvent(): Boolean {
                                var isAllowed = false
                                if (event.implicit) {
                                    val allowedEvents: Set<String> = try {
                                        OnDeviceProcessing.implicitEventNames
                                    } catch (e: Throwable) {
                                        CrashShield.handleThrowable(processing, e)
                                        return false
                                    }
                                    isAllowed = allowedEvents.contains(event.name)
                                }
                                return isAllowed
                            }

                            // implicit events are only forwarded when they are listed
                            if (!isImplicitEvent || isAllowedEvent()) {
                                // Post-install processing runs on the SDK executor, not on the
                                // caller's thread.
                                SdkRuntime.getExecutor().execute(PostInstallTask(appId, event, 1))
                            }
                        }
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(OnDeviceProcessing::class.java, e)
                    }
                }
            }

            // This stage has no CrashShield wrapper. A throwable from process leaves logEvent, and
            // the PACA and activation stages do not run.
            if (Features.isEnabled(Feature.GPSARATriggers)) {
                val appId = task.applicationId
                TriggerProcessor.INSTANCE.process(appId, event)
            }

            if (Features.isEnabled(Feature.GPSPACAProcessing)) {
                val processor = PacaProcessor.INSTANCE
                val appId = task.applicationId
                if (!CrashShield.disabledObjects.contains(processor)) {
                    try {
                        // Initialization happens at most once per process, on the first event that
                        // reaches here while the feature is on. enabled is read only after it.
                        if (!PacaProcessor.initialized) {
                            PacaProcessor.initialize()
                        }
                        if (PacaProcessor.enabled) {
                            // eventName stays null when the event has no JSON, or when
                            // "_eventName" is missing, because getString throws and is only
                            // logged. The processor is still called with null.
                            var eventName: String? = null
                            try {
                                val json = event.json
                                if (json != null) {
                                    eventName = json.getString("_eventName")
                                }
                            } catch (e: JSONException) {
                                Log.w(PacaProcessor.TAG, "Failed to get event name from event.")
                            }
                            processor.process(appId, eventName)
                        }
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(processor, e)
                    }
                }
            }

            // Only explicit events touch the activation state. Implicit ones end here.
            val isImplicit = event.implicit
            if (!isImplicit) {
                // If reading the flag fails, the event is treated as not yet activated.
                var isAlreadyActivated = false
                if (!CrashShield.disabledObjects.contains(AppEventsState::class.java)) {
                    try {
                        isAlreadyActivated = AppEventsState.activateAppLogged
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(AppEventsState::class.java, e)
                    }
                }
                if (!isAlreadyActivated) {
                    // The first explicit activation event sets the flag. After that, this block is
                    // skipped for every later explicit event.
                    if (event.name == "fb_mobile_activate_app") {
                        if (!CrashShield.disabledObjects.contains(AppEventsState::class.java)) {
                            try {
                                AppEventsState.activateAppLogged = true
                            } catch (e: Throwable) {
                                CrashShield.handleThrowable(AppEventsState::class.java, e)
                            }
                        }
                    } else {
                        // waits until the SDK lock is free
                        synchronized(SdkRuntime.LOCK) {}
                    }
                }
            }
        }

        @JvmStatic
        fun clearLogs(s: String) {
            // waits until the SDK lock is free
            synchronized(SdkRuntime.LOCK) {}
        }

        /**
         * Threads the bundle and builder through successive ParamRouting.addParameter calls, so
         * each step sees the previous step's result. The order is: the implicit-purchase flag,
         * then an optional content id pair, then the auto-log flag. The returned pair holds the
         * last results, not the inputs.
         */
        @JvmStatic
        fun logPurchaseParams(bundle: Bundle?, builder: ParamsBuilder?, z: Boolean): Pair<Bundle?, ParamsBuilder?> {
            val implicitPurchaseEnabled = ImplicitPurchase.isEnabled()
            var shouldLogImplicitPurchase = "0"
            if (implicitPurchaseEnabled) {
                shouldLogImplicitPurchase = "1"
            }
            var (newParams, newBuilder) = ParamRouting.addParameter(
                "is_implicit_purchase_logging_enabled",
                shouldLogImplicitPurchase,
                bundle,
                builder
            )
            val productId = ParamRouting.getParameter("fb_iap_product_id", bundle, builder) as? String
            // The content id is filled in only when z is false, the bundle has no "fb_content_id"
            // and the product id is a String. A null bundle counts as having none. For example,
            // product "sku1" adds "fb_content_id"="sku1" and
            // "android_dynamic_ads_content_id"="client_manual". Only the bundle, not the builder,
            // is checked for an existing content id.
            if (!z && bundle?.getString("fb_content_id") == null && productId != null) {
                val (mapWithDefaultContentId, builderWithIdType) = ParamRouting.addParameter(
                    "fb_content_id",
                    productId,
                    newParams,
                    newBuilder
                )
                val (paramsWithFlows, builderWithFlows) = ParamRouting.addParameter(
                    "android_dynamic_ads_content_id",
                    "client_manual",
                    mapWithDefaultContentId,
                    builderWithIdType
                )
                newParams = paramsWithFlows
                newBuilder = builderWithFlows
            }

            val (newParams2, newBuilder2) = ParamRouting.addParameter(
                "is_autolog_app_events_enabled",
                if (AutoLogSettings.isEnabled()) "1" else "0",
                newParams,
                newBuilder
            )

            return Pair(newParams2, newBuilder2)
        }

        /**
         * A zero style resource is rejected before any attribute is read. Missing insets default
         * to 0, so a style without them passes the non-negative checks. The returned instance has
         * variant 7, which takes the default branches.
         */
        @JvmStatic
fun create(context: Context, styleResId: Int): SdkHelper {
    Checks.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0)
    val attributes = context.obtainStyledAttributes(styleResId, StyleableAttrs.CALENDAR_ITEM)
    val start = attributes.getDimensionPixelOffset(R.styleable.CalendarItem_android_insetLeft, 0)
    val top = attributes.getDimensionPixelOffset(R.styleable.CalendarItem_android_insetTop, 0)
    val end = attributes.getDimensionPixelOffset(R.styleable.CalendarItem_android_insetRight, 0)
    val bottom = attributes.getDimensionPixelOffset(R.styleable.CalendarItem_android_insetBottom, 0)
    val margins = Rect(start, top, end, bottom)
    StyledColors.colorStateListAt(context, attributes, R.styleable.CalendarItem_itemFillColor)
    StyledColors.colorStateListAt(context, attributes, R.styleable.CalendarItem_itemTextColor)
    StyledColors.colorStateListAt(context, attributes, R.styleable.CalendarItem_itemStrokeColor)
    attributes.getDimensionPixelSize(R.styleable.CalendarItem_itemStrokeWidth, 0)
    ShapeStyles.builder(
        attributes.getResourceId(R.styleable.CalendarItem_itemShapeAppearance, 0),
        attributes.getResourceId(R.styleable.CalendarItem_itemShapeAppearanceOverlay, 0),
        context
    ).build()
    // Every attribute read must come before recycle. margins holds plain ints, so the checks below
    // no longer need the typed array.
    attributes.recycle()
    val style = SdkHelper(7)
    Checks.checkNonNegative(margins.left)
    Checks.checkNonNegative(margins.top)
    Checks.checkNonNegative(margins.right)
    Checks.checkNonNegative(margins.bottom)
    return style

}

        /**
         * Reads the limit under the AppEventsState lock. It gives 0 when the class is disabled in
         * CrashShield or the read throws.
         */
        @JvmStatic
        fun currentLimit(): Int {
            val limit = synchronized(AppEventsState.getLock()) {
                if (CrashShield.disabledObjects.contains(AppEventsState::class.java)) {
                    0
                } else {
                    try {
                        AppEventsState.limit
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(AppEventsState::class.java, e)
                        0
                    }
                }
            }
            return limit as Int
        }

        /**
         * Tries a referrer connection only while "is_referrer_updated" is false and does not wait
         * for it. The value returned is whatever is stored in "install_referrer" when it is read,
         * or null if nothing is stored. handler is null when AppEventsState is disabled or fails.
         */
        @JvmStatic
        fun readInstallReferrer(): String? {
            val handler = if (CrashShield.disabledObjects.contains(AppEventsState::class.java)) {
                null
            } else {
                try {
                    AppEventsState.referrerHandler
                } catch (e: Throwable) {
                    CrashShield.handleThrowable(AppEventsState::class.java, e)
                    null
                }
            }
            val context = SdkRuntime.getApplicationContext()
            val sharedPrefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
            val hasReadInstallReferrer = sharedPrefs.getBoolean("is_referrer_updated", false)
            if (!hasReadInstallReferrer) {
                val referrerClient = InstallReferrerConnection(context)
                val task = ReferrerCallback(referrerClient, handler, null)
                try {
                    referrerClient.connect(task)
                } catch (e: Exception) {
                    // a failed connection leaves the stored referrer as it is
                }
            }
            val sharedPrefs2 = SdkRuntime.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
            return sharedPrefs2.getString("install_referrer", null)
        }

        /**
         * Same as readInstallReferrer, but it gives the callback a one-count latch and blocks up
         * to 5 seconds for it. If connect throws, the latch is released at once so the wait ends.
         * If the callback never counts down, the call returns after 5 seconds with the stored
         * value. A timeout is not treated as an error.
         */
        @JvmStatic
        fun readInstallReferrerAndWait(): String? {
            val handler = if (CrashShield.disabledObjects.contains(AppEventsState::class.java)) {
                null
            } else {
                try {
                    AppEventsState.referrerHandler
                } catch (e: Throwable) {
                    CrashShield.handleThrowable(AppEventsState::class.java, e)
                    null
                }
            }
            val context = SdkRuntime.getApplicationContext()
            val sharedPrefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
            val hasReadInstallReferrer = sharedPrefs.getBoolean("is_referrer_updated", false)
            if (!hasReadInstallReferrer) {
                val latch = CountDownLatch(1)
                val referrerClient = InstallReferrerConnection(context)
                val task = ReferrerCallback(referrerClient, handler, latch)
                try {
                    referrerClient.connect(task)
                } catch (e: Exception) {
                    latch.countDown()
                }
                try {
                    latch.await(5, TimeUnit.SECONDS)
                } catch (e: InterruptedException) {
                    // gives up waiting and reads whatever is stored
                }
            }
            val sharedPrefs2 = SdkRuntime.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
            return sharedPrefs2.getString("install_referrer", null)
        }

        /**
         * The check and set of the scheduler happen under the AppEventsState lock, so concurrent
         * callers create at most one stored executor. A later call returns early without
         * scheduling again.
         */
        @JvmStatic
        fun scheduleReferrerTask() {
            synchronized(AppEventsState.getLock()) {
                if (AppEventsState.getScheduler() != null) {
                    return
                }
                val executor = ScheduledThreadPoolExecutor(1)
                if (!CrashShield.disabledObjects.contains(AppEventsState::class.java)) {
                    try {
                        AppEventsState.scheduler = executor
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(AppEventsState::class.java, e)
                    }
                }
            }
            // The job runs immediately and then every 86400 seconds (one day). If the scheduler
            // could not be stored because AppEventsState is disabled, getScheduler gives null and
            // the illegal-state failure path is taken.
            val task = ScheduledJob(10)
            val executor = AppEventsState.getScheduler()
            if (executor != null) {
                executor.scheduleAtFixedRate(task, 0L, 86400L, TimeUnit.SECONDS)
            } else {
                Failures.illegalState("Required value was null.")
            }
        }

        /**
         * A null date gives (true, true). Otherwise requiresRefresh is true when date1 is older
         * than maxAge. The first result then compares date with the current time instead of date1,
         * and the second result is false. For example, with a one-hour maxAge and date1 two hours
         * old, the result is (date after now, false).
         */
        @JvmStatic
        fun compareWindow(date: Date?, date1: Date): DateCheckResult {
            val maxAge = DateCheckSettings.maxAge
            if (date == null) {
                return DateCheckResult(true, true)
            }
            val diffMs = Date().time - date1.time
            val requiresRefresh = diffMs > Durations.toMillis(maxAge)
            return DateCheckResult(
                date.after(if (requiresRefresh) Date() else date1),
                !requiresRefresh
            )
        }

    }
}

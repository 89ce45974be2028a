/*
 * Robolectric tests of SdkHelper's interface implementations, built through the integer-variant
 * constructor, the callback-and-config constructor or create. They cover profile parsing and
 * caching from a JSON response, the two error reporters, message schema lookup, script value
 * extraction, writing GIF bytes, module version selection, descriptor creation, file locking, flag
 * defaults and calendar style creation. The context is set before each test because caching and
 * flags read it.
 */
package unnamed

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkHelperTest {
    /**
     * A getter, so each use reads the Robolectric application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() = SdkRuntime.initialize(app)

    @Test fun profileFromMeResponse() {
        val helper = SdkHelper(1)
        // No picture field in the JSON; link is parsed into linkUri.
        helper.onSuccess(JSONObject("""{"id":"7","first_name":"Ada","name":"Ada L","link":"https://example.test/ada"}"""))
        val profile = ProfileRegistry.provider.obtain().currentProfile!!
        assertEquals("Ada", profile.firstName)
        assertEquals("https://example.test/ada", profile.linkUri.toString())
        assertNull(profile.pictureUri)
        val cache = app.getSharedPreferences(ProfileManager.CACHE_FILE, Context.MODE_PRIVATE)
        // The profile is also written to the cache file as JSON under CACHE_KEY.
        assertEquals("7", JSONObject(cache.getString(ProfileManager.CACHE_KEY, null)!!).getString("id"))
        helper.onSuccess(null)
        // A null response leaves the current profile as it was, down to the same instance.
        assertSame(profile, ProfileRegistry.provider.obtain().currentProfile)
        helper.onFailure(RequestError("timed out"))
        // The failure is logged under the tag wr6, with a message ending in
        // RequestError.toString().
        assertTrue(ShadowLog.getLogsForTag("wr6").any { it.msg.endsWith("timed out") })
    }

    @Test fun onlyStrictReporterThrows() {
        // VARIANT_1 only reports, without throwing; STRICT_REPORTER throws IllegalStateException
        // with the message checked below.
        SdkHelper.VARIANT_1.reportIncompleteHierarchy(ResolvedClass("a.B"), arrayListOf("a.C"))
        SdkHelper.VARIANT_1.reportCannotInferVisibility(CallableMember("f()"))
        val e = assertThrows(IllegalStateException::class.java) { SdkHelper.STRICT_REPORTER.reportIncompleteHierarchy(ResolvedClass("a.B"), arrayListOf("a.C")) }
        assertEquals("Incomplete hierarchy for class a.B, unresolved classes [a.C]", e.message)
        assertThrows(IllegalStateException::class.java) { SdkHelper.STRICT_REPORTER.reportCannotInferVisibility(CallableMember("f()")) }
    }

    class Message : LiteMessage() {
        private val info = MessageSchemaInfo()
        /**
         * Answers only method 3, with its schema info.
         */
        override fun dynamicMethod(method: Int) = if (method == 3) info else null
    }

    /**
     * Throws from dynamicMethod so the test can check how the error is wrapped.
     */
    class BrokenMessage : LiteMessage() { override fun dynamicMethod(method: Int): Any? = throw IllegalStateException("broken") }

    @Test fun messageInfoOfMessageClassesOnly() {
        val helper = SdkHelper(1)
        assertTrue(helper.isSupported(Message::class.java))
        // isSupported is true for the LiteMessage subclass and false for String.
        assertFalse(helper.isSupported(String::class.java))
        val info = helper.messageInfoFor(Message::class.java)
        assertNotNull(info)
        // The same info object comes back, so the same message instance answered both lookups.
        assertSame(info, helper.messageInfoFor(Message::class.java))
        assertThrows(IllegalArgumentException::class.java) { helper.messageInfoFor(String::class.java) }
        // The original exception is wrapped in a RuntimeException that keeps it as the cause.
        assertEquals("broken", assertThrows(RuntimeException::class.java) { helper.messageInfoFor(BrokenMessage::class.java) }.cause!!.message)
    }

    @Test fun scriptValueIdentityMapAndReferrerConstructor() {
        val data = ByteBuffer.wrap(byteArrayOf(1, 2))
        // extract gives back the value's own buffer, not a copy.
        assertSame(data, SdkHelper(1).extract(ArrayBufferValue(data)))
        assertEquals(ScriptType.JS_ARRAY_BUFFER, SdkHelper(1).getReturnType())
        val o = Any()
        assertSame(o, SdkHelper(1).map(o))
        val callback = ReferrerCallback(InstallReferrerConnection(app), ReferrerHandler(), null)
        // The callback-and-config constructor sets variant 12.
        assertEquals(12, SdkHelper(callback, HelperConfig()).variant)
    }

    @Test fun encodeWritesRawGifData() {
        val raw = ByteBuffer.wrap("GIF89a-data".toByteArray())
        // The raw buffer sits four levels down: drawable, state, loader, decoder.
        val holder = ResourceHolder(AnimatedDrawable(AnimatedDrawable.State(FrameLoader(FrameLoader.Decoder(raw)))))
        val file = File.createTempFile("gif", ".gif")
        assertTrue(SdkHelper(1).encode(holder, file, EncodeOptions()))
        assertEquals("GIF89a-data", file.readText())
        // Position 0 after encoding shows the original buffer's position was left untouched.
        assertEquals(0, raw.position())
        // A path under a regular file can't be opened, so encode returns false instead of
        // throwing.
        assertFalse(SdkHelper(1).encode(holder, File(file, "child"), EncodeOptions()))
        assertEquals(1, SdkHelper(1).getEncodeStrategy(EncodeOptions()))
    }

    private class Versions(val local: Int, val remote: Int) : ModuleVersions {
        var remoteAsked = false
        override fun getLocalVersion(context: Context, name: String) = local
        /**
         * Records whether the remote version was asked for.
         */
        override fun getRemoteVersion(context: Context, name: String, b: Boolean) = remote.also { remoteAsked = true }
    }

    @Test fun selectModulePrefersLocal() {
        val localWins = Versions(3, 5)
        // Local version 3 wins with selection -1, and the remote version isn't queried.
        assertEquals(-1, SdkHelper(1).selectModule(app, "m", localWins).selection)
        assertFalse(localWins.remoteAsked)
        // With no local version, remote 5 gives selection 1 and remote 0 gives 0.
        assertEquals(1, SdkHelper(1).selectModule(app, "m", Versions(0, 5)).selection)
        assertEquals(0, SdkHelper(1).selectModule(app, "m", Versions(0, 0)).selection)
    }

    private class Param(val key: String, val mapped: Boolean) : TypeParameter {
        override fun requiresMapping() = mapped
        override fun mappingKey() = key
    }

    private class Arg : TypeArgument

    private fun owner(vararg p: TypeParameter) = object : ParameterOwner { override fun getParameters() = p.toList() }

    @Test fun createDescriptorMapsOrIndexes() {
        val args = listOf<TypeArgument>(Arg(), Arg())
        // When the last parameter requires mapping, the result is a MapSubstitution keyed by
        // mappingKey; when only the first one does, it is an IndexedSubstitution.
        val mapped = SdkHelper(1).createDescriptor(owner(Param("a", false), Param("b", true)), args) as MapSubstitution
        // Keys pair with arguments by position: a with args[0], b with args[1].
        assertEquals(mapOf("a" to args[0], "b" to args[1]), mapped.map)
        val indexed = SdkHelper(1).createDescriptor(owner(Param("a", true), Param("b", false)), args) as IndexedSubstitution
        assertEquals(listOf("a", "b"), indexed.parameters.map { it.mappingKey() })
        assertEquals(args, indexed.arguments.toList())
    }

    @Test fun lockChannelLocksWholeFileExclusively() {
        FileOutputStream(File.createTempFile("lock", null)).use { stream ->
            val lock = runBlocking { SdkHelper.lockChannel(stream) }
            assertFalse(lock.isShared)
            // Exclusive, with size Long.MAX_VALUE, so the lock covers the file however far it
            // grows.
            assertEquals(Long.MAX_VALUE, lock.size())
        }
    }

    @Test fun supplyGivesDefaultsUnlessStored() {
        // Defaults: 120000 ms is 2 minutes, 604800000 ms is 7 days and 3600000 ms is 1 hour.
        assertEquals(true, SdkHelper.DEFAULT_ON_FLAG.supply())
        assertEquals(120000L, SdkHelper.SGTM_RETRY_INTERVAL.supply())
        assertEquals(604800000L, SdkHelper.ATTRIBUTION_CACHE_TTL.supply())
        assertEquals(3600000L, SdkHelper.UPLOAD_INTERVAL.supply())
        // commit() writes synchronously, so the next supply sees the stored 60000 instead of the
        // default.
        ConfigFlagGate.SUPPLIER.get().edit().putLong("measurement.upload.interval", 60000L).commit()
        assertEquals(60000L, SdkHelper.UPLOAD_INTERVAL.supply())
    }

    @Test fun createReadsTheCalendarItemStyle() {
        // create reads the CalendarItem style and sets variant 7.
        assertEquals(7, SdkHelper.create(app, R.style.CalendarItem).variant)
        // A style id of 0 is rejected with IllegalArgumentException.
        val e = assertThrows(IllegalArgumentException::class.java) { SdkHelper.create(app, 0) }
        assertEquals("Cannot create a CalendarItemStyle with a styleResId of 0", e.message)
    }
}

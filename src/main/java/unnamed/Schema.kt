package unnamed

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class ResolvedClass(val name: String)

class CallableMember(private val text: String) { override fun toString() = text }

/** A message class; it answers dynamicMethod(3) with its MessageSchemaInfo. */
abstract class LiteMessage {
    abstract fun dynamicMethod(method: Int): Any?

    companion object {
        private val defaults = ConcurrentHashMap<Class<out LiteMessage>, LiteMessage>()

        /** The one default instance of [c], made with its no-argument constructor on first request. */
        @JvmStatic
        fun defaultInstance(c: Class<out LiteMessage>): LiteMessage = defaults.computeIfAbsent(c) { it.getDeclaredConstructor().newInstance() }
    }
}

class MessageSchemaInfo

object Failures {
    @JvmStatic fun runtime(message: String, cause: Throwable?): Nothing = throw RuntimeException(message, cause)
    @JvmStatic fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}

object ArgumentErrors { @JvmStatic fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message) }

/** A value of the script engine. */
interface ScriptValue

class ArrayBufferValue(val data: ByteBuffer) : ScriptValue

enum class ScriptType { JS_ARRAY_BUFFER }

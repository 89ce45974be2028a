package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.util.function.Supplier

fun interface Flag { fun get(): Any }

/** Loads its group's store (a SharedPreferences file of the application) once and returns it. */
class FlagGate(private val file: String) : Supplier<SharedPreferences> {
    private val store by lazy { SdkRuntime.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE) }
    override fun get(): SharedPreferences = store
}

/** Flags whose get() gives the value stored under their name in the gate's store, else their default. */
class FlagFactory(private val gate: FlagGate) {
    fun booleanFlag(name: String, id: Int, default: Boolean) = Flag { gate.get().getBoolean(name, default) }
    fun longFlag(id: Int, default: Long, name: String) = Flag { gate.get().getLong(name, default) }
}

object FeatureFlagGate { @JvmField val SUPPLIER = FlagGate("unnamed.feature_flags") }
object ConfigFlagGate { @JvmField val SUPPLIER = FlagGate("unnamed.config_flags") }
object FeatureFlags { @JvmField val FACTORY = FlagFactory(FeatureFlagGate.SUPPLIER) }
object ConfigFlags { @JvmField val FACTORY = FlagFactory(ConfigFlagGate.SUPPLIER) }

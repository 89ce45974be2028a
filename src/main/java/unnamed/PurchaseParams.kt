package unnamed

import android.os.Bundle

/** A switch the host app sets; off at start. */
open class Switch { @Volatile var enabled = false; fun isEnabled() = enabled }
object ImplicitPurchase : Switch()
object AutoLogSettings : Switch()

/** The operational parameters of an event. */
data class ParamsBuilder(val params: Map<String, Any> = emptyMap())

/** Routes each parameter to the bundle or to the builder; inputs are copied, never changed. */
object ParamRouting {
    private val builderKeys = setOf("is_implicit_purchase_logging_enabled", "is_autolog_app_events_enabled", "android_dynamic_ads_content_id")

    @JvmStatic
    fun addParameter(key: String, value: String, bundle: Bundle?, builder: ParamsBuilder?): Pair<Bundle?, ParamsBuilder?> =
        if (key in builderKeys) Pair(bundle, ParamsBuilder((builder?.params ?: emptyMap()) + (key to value)))
        else Pair(Bundle().apply { bundle?.let { putAll(it) }; putString(key, value) }, builder)

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getParameter(key: String, bundle: Bundle?, builder: ParamsBuilder?): Any? =
        if (key in builderKeys) builder?.params?.get(key) else bundle?.get(key)
}

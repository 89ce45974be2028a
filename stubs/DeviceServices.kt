// Stand-ins for the device's on-device event, attribution and custom-audience services, which
// can't be had here: each is available at start and keeps what it was sent in a readable list.
package unnamed

import java.util.concurrent.CopyOnWriteArrayList

open class DeviceServiceStandIn<T> {
    @Volatile var available = true
    val received: MutableList<T> = CopyOnWriteArrayList()

    fun send(item: T) {
        check(available) { "service unavailable" }
        received.add(item)
    }
}

/** Takes (app id, event) pairs. */
object OnDeviceEventService : DeviceServiceStandIn<Pair<String, AppEvent>>()

/** Takes attribution triggers: (app id, event name). */
object AttributionService : DeviceServiceStandIn<Pair<String, String>>()

/** Takes the audiences joined, by event name. */
object CustomAudienceService : DeviceServiceStandIn<String>()

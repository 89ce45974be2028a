// Stand-in for the app store's install-referrer service, which can't be had here: connect()
// answers on a background thread, as a service binding does, with the referrer that
// InstallReferrerConnection.referrer holds, and "service unavailable" while that is null.
package unnamed

import android.content.Context
import kotlin.concurrent.thread

class InstallReferrerConnection(context: Context) {
    fun connect(callback: ReferrerCallback) {
        val answer = referrer
        thread(isDaemon = true) { callback.onAnswer(if (answer == null) SERVICE_UNAVAILABLE else OK, answer) }
    }

    /** Nothing is bound here, so ending the connection releases nothing. */
    fun end() {}

    companion object {
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
        /** The referrer the store holds for this install; settable, null at start. */
        @Volatile @JvmStatic var referrer: String? = null
    }
}

package unnamed

import android.content.Context
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Stores an install referrer in the preferences file that SdkHelper.readInstallReferrer reads. */
class ReferrerHandler {
    fun onReferrer(referrer: String?) {
        val prefs = SdkRuntime.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
        if (referrer != null) prefs.putString("install_referrer", referrer)
        prefs.putBoolean("is_referrer_updated", true).apply()
    }
}

/** The listener an InstallReferrerConnection answers; every answer ends the connection and counts the latch down. */
class ReferrerCallback(private val connection: InstallReferrerConnection, private val handler: ReferrerHandler?, private val latch: CountDownLatch?) {
    fun onAnswer(code: Int, referrer: String?) {
        try {
            when (code) {
                InstallReferrerConnection.OK -> handler?.onReferrer(referrer)
                // nothing will ever come
                InstallReferrerConnection.FEATURE_NOT_SUPPORTED -> handler?.onReferrer(null)
            }
        } finally {
            connection.end()
            latch?.countDown()
        }
    }
}

class ScheduledJob(private val variant: Int) : Runnable {
    override fun run() {
        when (variant) { 10 -> SdkHelper.readInstallReferrer() }
    }
}

/** maxAge in hours. */
object DateCheckSettings { @Volatile @JvmField var maxAge = 1L }

object Durations { @JvmStatic fun toMillis(hours: Long) = TimeUnit.HOURS.toMillis(hours) }

data class DateCheckResult(val after: Boolean, val fresh: Boolean)

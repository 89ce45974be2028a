package unnamed

import android.content.Context
import android.net.Uri
import org.json.JSONObject

/** The error of a failed request; its text is what gets logged. */
class RequestError(private val text: String) { override fun toString() = text }

data class UserProfile(
    val id: String?, val firstName: String?, val middleName: String?, val lastName: String?,
    val name: String?, val linkUri: Uri?, val pictureUri: Uri?,
)

/** Keeps the current profile and, on request, the profile cache in SharedPreferences. */
class ProfileManager {
    @Volatile var currentProfile: UserProfile? = null
        private set

    fun setCurrentProfile(profile: UserProfile?, writeToCache: Boolean) {
        currentProfile = profile
        if (!writeToCache) return
        val cache = SdkRuntime.getApplicationContext().getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE).edit()
        if (profile == null) cache.remove(CACHE_KEY) else cache.putString(CACHE_KEY, JSONObject()
            .put("id", profile.id).put("first_name", profile.firstName).put("middle_name", profile.middleName)
            .put("last_name", profile.lastName).put("name", profile.name)
            .put("link_uri", profile.linkUri?.toString()).put("picture_uri", profile.pictureUri?.toString()).toString())
        cache.apply()
    }

    companion object { const val CACHE_FILE = "unnamed.profile_cache"; const val CACHE_KEY = "current_profile" }
}

/** Creates one profile manager on the first obtain() and returns that one after. */
class ProfileProvider { private val manager by lazy { ProfileManager() }; fun obtain() = manager }

object ProfileRegistry { @JvmField val provider = ProfileProvider() }

package com.gartelix.modulehome.abc

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import java.net.URISyntaxException

/** Opening links for the web pages' bridge. */
object BrowserUtils {
    /**
     * Opens location with ACTION_VIEW: as a web link when isUrl, else as an app link (any scheme,
     * or an intent: URI). False when location is empty or nothing handles it.
     */
    fun openInBrowser(activity: Activity, location: String?, isUrl: Boolean): Boolean {
        if (location.isNullOrEmpty()) {
            return false
        }
        return try {
            val intent = if (isUrl) {
                Intent(Intent.ACTION_VIEW, Uri.parse(location))
            } else {
                Intent.parseUri(location, Intent.URI_INTENT_SCHEME).apply {
                    component = null
                    selector = null
                }
            }
            activity.startActivity(intent.addCategory(Intent.CATEGORY_BROWSABLE))
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: URISyntaxException) {
            false
        }
    }

    /** True once the activity is finishing or destroyed, when it can no longer show a dialog. */
    fun isDestroyed(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
}

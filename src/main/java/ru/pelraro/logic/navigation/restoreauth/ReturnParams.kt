/*
 * Carries where to return after a login so the flow can be resumed later, either through a login
 * activity's bundle or a notification intent. The whole object, including subclass fields, is
 * serialized to a byte array under one shared key. The companion reads that key back and turns the
 * params into string labels for analytics.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.Serializable
import ru.pelraro.mailapp.SplashScreenActivity
import ru.pelraro.utils.serialization.SerializationUtils

sealed class ReturnParams(
    val name : String,
    val notificationTitleId: Int,
    val notificationTextId: Int,
    val hasActiveAccounts: Boolean
) : Serializable {

    open fun appendParamsToStartLoginActivity(bundle: Bundle) {
        // Every subclass inherits this, so the bytes hold its own fields too; fromBundle reads
        // them back under the same key.
        bundle.putByteArray(KEY_PROXY_AUTH_RESTORE_PARAMS, SerializationUtils.serialize(this))
    }

    fun createIntentFromNotification(context: Context) : Intent{
        // The relaunch goes through SplashScreenActivity, which can restore the params with
        // fromIntent.
        val reLaunchIntent = Intent(context, SplashScreenActivity::class.java)
        reLaunchIntent.putExtra(KEY_PROXY_AUTH_RESTORE_PARAMS, SerializationUtils.serialize(this))
        return reLaunchIntent
    }

    companion object {
        internal const val KEY_PROXY_AUTH_RESTORE_PARAMS = "proxy_auth_restore_params"
        private const val DEFAULT_VALUE = "NotRestore"

        @JvmStatic
        fun fromBundle(bundle: Bundle?) =
            SerializationUtils.deserialize(bundle?.getByteArray(KEY_PROXY_AUTH_RESTORE_PARAMS)) as ReturnParams?

        @JvmStatic
        fun fromIntent(intent: Intent?): ReturnParams? {
            return SerializationUtils.deserialize(intent?.getByteArrayExtra(KEY_PROXY_AUTH_RESTORE_PARAMS)) as ReturnParams?
        }

        @JvmStatic
        fun resolveName(params: ReturnParams?): String {
            return params?.name ?: DEFAULT_VALUE
        }

        @JvmStatic
        fun resolveHasAccounts(params: ReturnParams?): String {
            // Gives "true" or "false" from the params, or DEFAULT_VALUE when there are none, so
            // analytics can tell a missing value apart from false.
            return if (params != null) {
                return params.hasActiveAccounts.toString()
            } else {
                return DEFAULT_VALUE
            }
        }

        @JvmStatic
        fun resolveIsRestore(params: ReturnParams?): String {
            // Any non-null params count as a restore, whatever their contents.
            return params?.let { "true" } ?: run { "false" }
        }
    }
}

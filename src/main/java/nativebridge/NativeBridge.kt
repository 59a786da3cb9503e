package nativebridge

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.ActivityCompat
import config.AppConfig
import dependencies.PreferencesActivityProvider
import helpers.PermissionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import modolabs.kurogo.application.KurogoApplication

class LoginUrlBridgeFlow(loginUrls: Flow<String>) : Flow<String> by loginUrls
class LoginResponseBridgeFlow(responses: Flow<String>) : Flow<String> by responses

class PreferencesStore(context: Context, scope: CoroutineScope, preferences: SharedPreferences, activities: PreferencesActivityProvider)

/** Handles the permissions a page asks for. */
class PermissionRequester {
    /** With a valid session nobody is asked: each permission not yet granted is recorded as denied. */
    fun handle(permissions: List<String>) = permissions
        .filter { !PermissionHelper.isGranted(KurogoApplication.instance, it) }
        .forEach { AppConfig.addDeniedPermission(it) }

    /** Asks the user through [activity]; the answer reaches the activity's onRequestPermissionsResult. */
    fun handle(activity: Activity, permissions: List<String>) =
        activity.runOnUiThread { ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), 1) }
}

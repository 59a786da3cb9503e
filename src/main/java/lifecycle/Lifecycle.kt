package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import modolabs.kurogo.application.KurogoApplication

class PageEvent

/** Follows the app's activities; the application registers it as its lifecycle callbacks. */
class ActivityLifecycleMonitor : Application.ActivityLifecycleCallbacks {
    private val resumed = MutableStateFlow<Activity?>(null)

    /** Each is called with every activity created (on the main thread). */
    val createdListeners = mutableListOf<(Activity) -> Unit>()

    val currentActivity: Activity get() = KurogoApplication.instance.currentActivity

    /** The resumed activity, or the next one to resume. */
    suspend fun awaitActivity(): Activity = resumed.filterNotNull().first()

    override fun onActivityCreated(activity: Activity, state: Bundle?) = createdListeners.forEach { it(activity) }

    override fun onActivityResumed(activity: Activity) {
        if (activity is FragmentActivity) KurogoApplication.instance.currentActivity = activity
        resumed.value = activity
    }

    override fun onActivityPaused(activity: Activity) {
        resumed.compareAndSet(activity, null)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (KurogoApplication.instance.currentActivity === activity) KurogoApplication.instance.currentActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
}

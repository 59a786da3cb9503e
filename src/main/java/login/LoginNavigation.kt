package login

import kgo.KgoUrlCreator
import modolabs.kurogo.activity.ModuleActivity
import navigation.UrlRouter

object LoginNavigation {
    /** Shows the login page for [target] (callers may be off the main thread). */
    fun redirectToLogin(activity: ModuleActivity, target: String) =
        activity.runOnUiThread { UrlRouter.open(activity, KgoUrlCreator.create(target)) }
}

/*
 * Hands a server callback's URL to the web fragment in the module container, and clears a shared
 * pending flag once it has done so.
 */
package fragments

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.fragment.BaseWebFragment
import kgo.KgoUrlCreator
import pages.ServerRequest
import za.ac.up.m.R

object FragmentCallbacks {
    /** True while a server callback waits to reach its fragment. */
    var isPending = false
}

/** Hands a server callback to the web page fragment shown in the module container. */
class FragmentCallbackRunnable(private val activity: Activity, private val request: ServerRequest) : Runnable {
    override fun run() {
        // Null when the activity is not a FragmentActivity or the container holds no fragment.
        val fragment = (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.module_container)
        if (fragment is BaseWebFragment) {
            fragment.loadContent(KgoUrlCreator.create(request.url))
            // Cleared only after a delivery; when no web fragment is shown, the flag stays set.
            FragmentCallbacks.isPending = false
        }
    }
}

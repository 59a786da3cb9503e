package helpers

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import urls.Link

/**
 * Events for the web page fragment on screen.
 */
object WebEvents {
    /** Pages to load in the fragment already showing them. */
    @JvmField val loadRequests = MutableLiveData<Link>()
    /** URLs of pages that failed to load. */
    @JvmField val errorEvents = MutableLiveData<String>()
    /** Page icons for the toolbar. */
    @JvmField val toolbarImages = MutableLiveData<Bitmap>()
}

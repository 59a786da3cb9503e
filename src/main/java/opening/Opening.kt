package opening

import android.content.Context
import dependencies.AppOpenCallback
import dependencies.BrowserOpenCallback

interface UrlOpener

class AppUrlOpener(context: Context, callback: AppOpenCallback) : UrlOpener
class BrowserUrlOpener(context: Context, callback: BrowserOpenCallback) : UrlOpener
class CompositeUrlOpener(openers: List<UrlOpener>) : UrlOpener
class FallbackUrlOpener : UrlOpener
class InternalUrlOpener : UrlOpener

package navigation;

import android.content.Intent;
import android.net.Uri;

import modolabs.kurogo.activity.ModuleActivity;
import urls.Link;

public final class Navigator {

    /** Opens the link in the app, or else in the browser. */
    public static void open(ModuleActivity activity, Link link, boolean inApp) {
        if (inApp) {
            UrlRouter.open(activity, link);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.toUrlString())));
        }
    }

    public static void startActivity(ModuleActivity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}

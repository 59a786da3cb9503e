package navigation;

import kgo.KgoUrlCreator;
import modolabs.kurogo.activity.ModuleActivity;
import site.SiteManager;

public final class HomeScreen {

    public static boolean requested;

    /** Opens the site's home URL. */
    public static void show(ModuleActivity activity) {
        UrlRouter.open(activity, KgoUrlCreator.create(SiteManager.homeUrl));
    }
}

package navigation;

import hello.HomeScreenCache;
import kgo.KgoUrlCreator;
import modolabs.kurogo.activity.ModuleActivity;
import site.SiteManager;

public final class HomeScreen {

    public static boolean requested;

    /** Opens the site's home URL and remembers it in HomeScreenCache. */
    public static void show(ModuleActivity activity) {
        HomeScreenCache.put(SiteManager.homeUrl);
        UrlRouter.open(activity, KgoUrlCreator.create(SiteManager.homeUrl));
    }
}

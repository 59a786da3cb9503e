package injection;

import dependencies.SiteComponent;
import modolabs.kurogo.application.KurogoApplication;

public final class SiteComponentFactory {

    public static final SiteComponentFactory INSTANCE = new SiteComponentFactory();

    private final SiteComponent component = new SiteComponent();

    /** @return the one site component of the app */
    public SiteComponent get(KurogoApplication application) {
        return component;
    }
}

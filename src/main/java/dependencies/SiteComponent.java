/*
 * Creates one SiteRepository and a SiteStore built on it, and returns the same pair on every call.
 */
package dependencies;

import hello.SiteRepository;
import store.SiteStore;

/**
 * Site state shared by the splash screen and the hello request.
 */
public class SiteComponent {

    private final SiteRepository repository = new SiteRepository();
    /**
     * Field initializers run in order, so repository already exists when the store is built.
     */
    private final SiteStore store = new SiteStore(repository);

    public final SiteRepository siteRepository() {
        return repository;
    }

    public final SiteStore siteStore() {
        return store;
    }
}

/*
 * Wraps a site repository in a package-private field, so SiteStores in the same package can reach
 * its site events.
 */
package store;

import hello.SiteRepository;

/**
 * Holds the repository whose site events SiteStores.observe follows.
 */
public class SiteStore {

    final SiteRepository repository;

    public SiteStore(SiteRepository repository) {
        this.repository = repository;
    }
}

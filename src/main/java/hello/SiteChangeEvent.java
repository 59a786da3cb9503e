package hello;

/**
 * Posted to SiteRepository.siteEvents when the site changes.
 */
public class SiteChangeEvent {

    public SiteChangeEvent(String oldSite, String newSite) {
    }
}

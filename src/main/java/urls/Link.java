/*
 * Base type for links; each subclass decides how it becomes a URL string.
 */
package urls;

/**
 * A link the app can open.
 */
public abstract class Link {

    public abstract String toUrlString();
}

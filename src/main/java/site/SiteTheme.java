/*
 * Holds two colour ints, background and toolbar, in public fields that can be changed after
 * construction.
 */
package site;

/**
 * Colours of the loaded site.
 */
public class SiteTheme {

    public int backgroundColor;
    public int toolbarColor;

    public SiteTheme(int backgroundColor, int toolbarColor) {
        this.backgroundColor = backgroundColor;
        this.toolbarColor = toolbarColor;
    }
}

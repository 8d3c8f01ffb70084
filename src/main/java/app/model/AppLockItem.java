package app.model;

/**
 * A cross-link banner from the remote config list apps_genz_cross_link: the picture the slider
 * shows and the url a tap opens.
 */
public class AppLockItem {
    public String image;
    public String url;
}

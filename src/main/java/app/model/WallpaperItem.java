package app.model;

/**
 * An online wallpaper from the remote config list wallpaper_list: a thumbnail for the grid and the
 * full picture for the preview.
 */
public class WallpaperItem {
    public String thumbUrl;
    public String imageUrl;
}

/*
 * Data holder that Gson fills from the server's wallpaper JSON. It is Serializable so that a whole
 * item can travel in an Intent extra to the full-screen screen.
 */
package tk.vallatia.models;

import java.io.Serializable;

/**
 * One entry of the themes server's wallpaper list, filled by Gson. Width and height are strings of
 * digits.
 */
public class WallpaperItem implements Serializable {
    private String id;
    /**
     * Gson maps JSON keys to fields by field name. Renaming wallpaper_name or url_low leaves that
     * field null without any error.
     */
    private String wallpaper_name;
    private String url;
    private String url_low;
    private String width;
    private String height;

    public String getId() {
        return id;
    }

    public String getWallpaperName() {
        return wallpaper_name;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_low() {
        return url_low;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}

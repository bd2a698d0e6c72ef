/*
 * Callbacks the wallpaper list uses to pass a tapped item and its adapter position.
 */
package tk.vallatia.interfaces;

import tk.vallatia.models.WallpaperItem;

public interface WallpaperInterface {
    void downloadWallpaperBtn(WallpaperItem wallpaperItem, int i);

    void onLongClickImage(WallpaperItem wallpaperItem, int i);

    void openWallpaper(WallpaperItem wallpaperItem, int i);
}

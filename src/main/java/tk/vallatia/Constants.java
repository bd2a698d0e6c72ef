/*
 * Holds the string names that the writers and readers of the same data share: the
 * SharedPreferences file names, the keys inside them and the JSON field names exchanged with the
 * server. Nothing here has behavior. Changing a value moves where data is stored, and an installed
 * app would then no longer find what it saved under the old name.
 */
package tk.vallatia;

/**
 * Preference names and keys, and the keys of the JSON sent to and read from the themes server. The
 * PREFS_SP_KEY_GET_*, PREFS_SP_KEY_USER_DETAILS, PREFS_SP_KEY_WALLPAPER_* and PREFS_SP_KEY_VALIDITY
 * values are also the keys of the server's API-list reply, which homeScreen stores as they come.
 */
public class Constants {
    /**
     * There are four separate preference files, and a key means something only in the file it is
     * written to. For example, PREFS_SP_KEY_CATEGORY_LIST is read from PREFS_CATEGORY_NAME, not
     * from PREFS_SP_NAME.
     */
    public static final String PREFS_SP_NAME = "settings";
    public static final String PREFS_API_NAME = "apiList";
    public static final String PREFS_CATEGORY_NAME = "categories";
    public static final String PREFS_GOOGLE_SP_NAME = "googleSignIn";

    public static final String PREFS_SP_KEY_FOR_FIRST_RUN = "firstRun";
    public static final String PREFS_SP_KEY_FOR_TOKEN = "token";
    public static final String PREFS_SP_KEY_FOR_FILE_DELETE_NEW_API = "fileDeleteNewApi";
    public static final String PREFS_SP_KEY_FOR_FIRST_RUN_FILE_RECENT = "firstRunFileRecent";
    public static final String PREFS_SP_KEY_POPULAR_DATE = "popularDate";
    public static final String PREFS_SP_KEY_THEME_COUNT = "themeCount";
    public static final String PREFS_SP_KEY_APP_VERSION = "app_version";
    public static final String PREFS_SP_KEY_VALIDITY_CATEGORY = "validityCategory";
    public static final String PREFS_SP_KEY_CATEGORY_LIST = "categoryList";
    public static final String PREFS_SP_KEY_CATEGORY = "category";

    /**
     * These are read back from PREFS_API_NAME. For example, PREFS_SP_KEY_GET_ALL_WALLPAPER_DETAILS
     * yields the address the gallery loads from, so a value that differs from the server's key
     * finds nothing.
     */
    public static final String PREFS_SP_KEY_VALIDITY = "validity";
    public static final String PREFS_SP_KEY_USER_DETAILS = "user_details";
    public static final String PREFS_SP_KEY_GET_CATEGORY_LIST = "get_category_list";
    public static final String PREFS_SP_KEY_GET_RECENT_THMES_LIST = "get_recent_themes_list";
    public static final String PREFS_SP_KEY_GET_POPULAR_THMES_LIST = "get_popular_themes_list";
    public static final String PREFS_SP_KEY_GET_ALL_WALLPAPER_DETAILS = "get_all_wallpaper_details";
    public static final String PREFS_SP_KEY_WALLPAPER_CRUD = "wallpaper_crud";
    public static final String PREFS_SP_KEY_WALLPAPER_DELETE = "wallpaper_delete";

    /**
     * JSON_RESPONSE_KEY_THEMES names the array in replies, and it also names the array in the
     * saved allthemesrecent.txt and allthemespopular.txt files, which begin {"themes":[.
     */
    public static final String JSON_SEND_KEY_API_UPDATED_DATE = "updated_date";
    public static final String JSON_SEND_KEY_TOKEN = "token";
    public static final String JSON_SEND_KEY_THEME_COUNT = "theme_count";
    public static final String JSON_SEND_KEY_APP_VERSION = "app_version";
    public static final String JSON_RESPONSE_KEY_THEMES = "themes";

    /**
     * These keys live in the PREFS_GOOGLE_SP_NAME file.
     */
    public static final String GOOGLE_PREFS_IS_SIGN_IN = "isSignIn";
    public static final String GOOGLE_PREFS_EMAIL = "email";
    public static final String GOOGLE_PREFS_NAME = "name";
}

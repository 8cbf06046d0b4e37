/*
 * Holds the app's fixed settings: boolean feature switches and defaults for search, reading
 * appearance, layout margins and the database. Every field is a static final primitive or String
 * constant, so javac copies its value into each class that reads it. Changing one therefore means
 * rebuilding those classes too.
 */
package king.james.bible.android;

public final class Constants {

    // #===========================================================
    // Search
    public static final boolean SEARCH_TITLE = true;
    public static final boolean SEARCH_SIMPLE = true;
    public static final boolean SEARCH_USE_AP = false;
    // Минимальное кол-во смволов для начала поиска при вводе
    public static final int SEARCH_MIN_LEN_HINT = 2;// 2 default

    // #===========================================================
    // Settings
    public static final String NO_ADVERTISING = "no_ads.prayers_spa_old";
    public static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final boolean NO_ADV = false;
    public static final long LOAD_SCREEN_DELAY = 1700;

    public final static long SETTINGS_SCREEN_STAY_TIME = 240000;
    public final static boolean SETTINGS_BRIGHTNESS = true;
    public static final boolean SETTINGS_SHOW_EXPORT_IMPORT = true;
    public static final boolean SETTINGS_RED_LETTERS_MODE = false;
    public final static boolean SETTINGS_ITALIC_WORDS = false;
    public static final boolean SHOW_BIG_NUMBER = false;
    public static final float BRIGHTNESS_DEFAULT = 0.5f;

    /**
     * There are two default font sizes, one for tablets and one for other devices; the choice
     * between them is made outside this class.
     */
    public static final float FONT_SIZE_DEFAULT_TABLET = 19.0f;
    public static final float FONT_SIZE_DEFAULT = 16.0f;
    public static final String FONT_TYPE_DEFAULT = "Sans";
    // Стандартный интервал для смартфона
    public static final float LINE_SPACING_DEFAULT = 1.05f;
    // Стандартный интервал для планшета
    public static final float LINE_SPACING_DEFAULT_TABLET_BOOK = 1.2f;

    /**
     * Icon top margin in dp at the standard font size. DialogFragmentItemAdapter scales it by the
     * current text size over R.integer.def_font_size, truncates to int and multiplies by display
     * density. With text size 24, a standard size of 16 and density 2: 6 * 24 / 16 = 9 dp, which
     * becomes 18 px.
     */
    public static final float ICONS_TOP_MARGIN_DEFAULT = 6.0f;
    public static final float CHAPTER_TOP_MARGIN_DEFAULT = -5.0f;
    public static final float CHAPTER_BOTTOM_MARGIN_DEFAULT = -18.0f;
    public static final float CHAPTER_SIZE_DEFAULT = 64.0f;

    // #===========================================================
    // Activity
    public static final String VDIVIDER = ",";
    public static final String CDIVIDER = ":";
    public static final boolean DEBUG = false;
    public static final int SEARCH_HISTORY_MAX_LEN = 300;
    public final static boolean FRAME_URL = true;
    public final static boolean BOOK_CONTENTS_1_FULL_NAME = true;
    public final static boolean BOOK_CONTENTS_2_FULL_NAME = true;
    public final static boolean BOOK_CONTENTS_3_FULL_NAME = true;

    public static final int DB_VERSION = 2;
    // For receive normal full name's of books
    public static final boolean LONG_NAME_TITLE = false;

    public static final boolean ME_DB = false;
}

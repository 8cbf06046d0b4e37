/*
 * Holds the reader's display, position and search settings in memory and mirrors them to one
 * private SharedPreferences file. getInstance hands out a shared object, and init must run first
 * to store the Context, reset the fields and call restore, which reloads each stored value.
 * Setters change only the in-memory fields, so nothing persists until save writes all eleven
 * values back in a single commit.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import king.james.bible.android.Constants;

class BookPreferences {

    /**
     * Set only by init; restore and save call a method on it, so calling either before init throws
     * a NullPointerException.
     */
    private Context mContext;
    private float brightness;
    private float textSize;
    private float spacing;
    private String fontType;
    private boolean nightMode;
    private int currentPage;
    private int firstVisibleItemPositionBook;
    /**
     * Persisted under the key itemOffsetCoefficientBook rather than a name matching this field.
     */
    private float firstVisibleLinePositionBook;
    private boolean exactPhrase;
    private boolean searchTitle;
    private boolean searchSelectAll;

    /**
     * Created lazily by getInstance; the constructor is public, so separately constructed
     * instances would hold their own fields, not these.
     */
    private static BookPreferences INSTANCE;

    public BookPreferences() {
    }

    /**
     * The outer null check avoids taking the class lock once an instance exists, and the inner
     * check stops a thread that waited on the lock from replacing the instance another thread just
     * made.
     */
    public static BookPreferences getInstance() {
        if (INSTANCE == null) {
            synchronized(BookPreferences.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BookPreferences();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * These fixed values are overwritten by restore whenever getSharedPreferences returns an
     * object, so they only survive if it returns null.
     */
    public void init(Context context) {
        mContext = context;
        brightness = 0;
        textSize = 0;
        spacing = 0;
        fontType = "Sans";
        nightMode = false;
        exactPhrase = false;
        searchTitle = false;
        searchSelectAll = false;
        currentPage = 0;
        firstVisibleItemPositionBook = 0;
        restore();
    }

    public void restore() {
        // Each read falls back to its default only when the key is absent; a stored value, even
        // zero or false, takes precedence.
        SharedPreferences prefs = mContext.getSharedPreferences(Param.PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            brightness = prefs.getFloat(Param.BRIGHTNESS, Constants.BRIGHTNESS_DEFAULT);
            // The default size and spacing depend on whether ScreenUtil reports a tablet, checked
            // on every restore while the key is still missing.
            textSize = prefs.getFloat(Param.SIZE, ScreenUtil.getInstance().isTablet() ? Constants.FONT_SIZE_DEFAULT_TABLET : Constants.FONT_SIZE_DEFAULT);
            spacing = prefs.getFloat(Param.SPACING, ScreenUtil.getInstance().isTablet() ? Constants.LINE_SPACING_DEFAULT_TABLET_BOOK : Constants.LINE_SPACING_DEFAULT);
            fontType = prefs.getString(Param.FONT_TYPE, "Sans");
            nightMode = prefs.getBoolean(Param.NIGHT_MODE, false);
            currentPage = prefs.getInt(Param.CURRENT_PAGE, 0);
            // With no saved key this reads -1, whereas init sets 0, so a fresh install ends up
            // with -1 after init.
            firstVisibleItemPositionBook = prefs.getInt(Param.FIRST_VISIBLE_ITEM_POSITION_BOOK, -1);
            firstVisibleLinePositionBook = prefs.getFloat(Param.ITEM_OFFSET_COEFFICIENT_BOOK, 0f);
            exactPhrase = prefs.getBoolean(Param.EXACT_PHRASE, false);
            searchTitle = prefs.getBoolean(Param.SEARCH_TITLE, false);
            searchSelectAll = prefs.getBoolean(Param.SEARCH_SELECT_ALL, false);
        }
    }

    /**
     * Writes every field, including ones never changed, so the stored file always matches the
     * current in-memory state.
     */
    public void save() {
        SharedPreferences prefs = mContext.getSharedPreferences(Param.PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putFloat(Param.BRIGHTNESS, brightness);
                editor.putFloat(Param.SIZE, textSize);
                editor.putFloat(Param.SPACING, spacing);
                editor.putString(Param.FONT_TYPE, fontType);
                editor.putBoolean(Param.NIGHT_MODE, nightMode);
                editor.putInt(Param.CURRENT_PAGE, currentPage);
                editor.putInt(Param.FIRST_VISIBLE_ITEM_POSITION_BOOK, firstVisibleItemPositionBook);
                editor.putFloat(Param.ITEM_OFFSET_COEFFICIENT_BOOK, firstVisibleLinePositionBook);
                editor.putBoolean(Param.EXACT_PHRASE, exactPhrase);
                editor.putBoolean(Param.SEARCH_TITLE, searchTitle);
                editor.putBoolean(Param.SEARCH_SELECT_ALL, searchSelectAll);
                // commit writes synchronously on the calling thread, unlike apply, so the values
                // are stored when save returns.
                editor.commit();
            }
        }
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public String getFontType() {
        return fontType;
    }

    public void setFontType(String fontType) {
        this.fontType = fontType;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getFirstVisibleItemPositionBook() {
        return firstVisibleItemPositionBook;
    }

    public void setFirstVisibleItemPositionBook(int firstVisibleItemPositionBook) {
        this.firstVisibleItemPositionBook = firstVisibleItemPositionBook;
    }

    public float getFirstVisibleLinePositionBook() {
        return firstVisibleLinePositionBook;
    }

    public void setFirstVisibleLinePositionBook(float firstVisibleLinePositionBook) {
        this.firstVisibleLinePositionBook = firstVisibleLinePositionBook;
    }

    public boolean isBookExactPhrase() {
        return exactPhrase;
    }

    public void setBookExactPhrase(boolean exactPhrase) {
        this.exactPhrase = exactPhrase;
    }

    public boolean isSearchTitle() {
        return searchTitle;
    }

    public void setSearchTitle(boolean searchTitle) {
        this.searchTitle = searchTitle;
    }

    public boolean isBookSearchSelectAll() {
        return searchSelectAll;
    }

    public void setBookSearchSelectAll(boolean searchSelectAll) {
        this.searchSelectAll = searchSelectAll;
    }

    /**
     * Key names in the stored file; renaming any of them makes restore fall back to defaults for
     * values saved under the old name.
     */
    private static class Param {
        /**
         * The file name is the class's full name plus "_preference", so moving or renaming the
         * class also changes which file is read.
         */
        public static final String PREFS_KEY = BookPreferences.class.getName() + "_preference";
        public static final String BRIGHTNESS = "Brightness";
        public static final String SIZE = "Size";
        public static final String SPACING = "Spacing";
        public static final String FONT_TYPE = "Font";
        public static final String NIGHT_MODE = "NightMode";
        public static final String CURRENT_PAGE = "CurrentPage";
        public static final String FIRST_VISIBLE_ITEM_POSITION_BOOK = "firstVisibleItemPositionBook";
        public static final String ITEM_OFFSET_COEFFICIENT_BOOK = "itemOffsetCoefficientBook";
        public static final String EXACT_PHRASE = "exact_phrase";
        public static final String SEARCH_TITLE = "search_title";
        public static final String SEARCH_SELECT_ALL = "searchSelectAll";
    }
}

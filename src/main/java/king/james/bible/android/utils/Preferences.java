/*
 * Holds the app's reading and display settings as one shared object and persists them in a private
 * SharedPreferences file. The app works in two modes, BIBLE and BOOK: per-mode settings are kept
 * in fields here for BIBLE and delegated to BookPreferences for BOOK, and each such getter and
 * setter switches on the current mode to pick the store. init must run first because it supplies
 * the Context and calls restore; save writes both stores back. Mode-switch helpers combine
 * changing the mode, the back-mode and load-screen flags, and an immediate save.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;

import king.james.bible.android.Constants;
import king.james.bible.android.R;

public class Preferences {
    /**
     * Created lazily by getInstance and shared app-wide; it stays unusable until init supplies a
     * Context.
     */
    private static Preferences INSTANCE = null;

    /**
     * Store for BOOK-mode values; all mode-dependent accessors delegate here when the mode is
     * BOOK.
     */
    private BookPreferences mBookPreferences;

    /**
     * Double-checked creation: the unsynchronized test skips locking once the instance exists, and
     * the second test inside the lock stops two threads from each creating one.
     */
    public static Preferences getInstance() {
        if (INSTANCE == null) {
            synchronized (Preferences.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Preferences();
                }
            }
        }
        return INSTANCE;
    }

    private Context mContext;
    /**
     * currentPage is the page for BIBLE mode; currentPageBible is written alongside it by the
     * BIBLE page setters and is persisted under its own key.
     */
    private int currentPage, currentPageBible;
    private float brightness;
    private float textSize;
    private float spacing;
    private boolean nightMode;
    private boolean noAdvertising;
    private boolean googlePlus;
    private String fontType;
    private String[] fontNames;
    private AppMode mAppMode;
    private boolean screenStay;
    private boolean loadScreen;
    private boolean needToBackMode;
    private boolean exactPhrase;
    private String dbLocation;

    private boolean redLettersMode;

    private boolean italicWords;

    /**
     * Must be called before any other method, since restore, save, getTextImageSize and
     * getTypeface all depend on mContext or fontNames set here; the defaults assigned below are
     * overwritten by restore whenever the preferences file can be opened.
     */
    public void init(Context context) {
        this.mContext = context;
        // BookPreferences is initialised before mBookPreferences is read and before restore, which
        // calls mBookPreferences.restore().
        BookPreferences.getInstance().init(context);
        currentPageBible = 0;
        mBookPreferences = BookPreferences.getInstance();
        currentPage = 0;
        brightness = 0.0f;
        textSize = 0.0f;
        spacing = 0.0f;
        fontType = "Sans";
        nightMode = false;
        exactPhrase = false;
        dbLocation = "";
        // getTypeface indexes this array at 0, 1 and 2, so the fonts resource needs at least three
        // entries.
        fontNames = mContext.getResources().getStringArray(R.array.fonts);
        mAppMode = AppMode.BIBLE;
        restore();
    }

    /**
     * Reloads every field from storage with a fallback default for each missing key, then has
     * BookPreferences reload its own values.
     */
    public void restore() {
        SharedPreferences pref = mContext.getSharedPreferences(Param.PREFS_KEY, Context.MODE_PRIVATE);
        if (pref != null) {
            currentPageBible = pref.getInt(Param.CURRENT_PAGE_BIBLE, 0);
            currentPage = pref.getInt(Param.CURRENT_PAGE, 0);
            brightness = pref.getFloat(Param.BRIGHTNESS, Constants.BRIGHTNESS_DEFAULT);
            // The default text size depends on whether ScreenUtil reports a tablet, so a first run
            // on a tablet starts with the tablet font size.
            textSize = pref.getFloat(Param.SIZE, ScreenUtil.getInstance().isTablet() ? Constants.FONT_SIZE_DEFAULT_TABLET : Constants.FONT_SIZE_DEFAULT);
            spacing = pref.getFloat(Param.SPACING, Constants.LINE_SPACING_DEFAULT);
            fontType = pref.getString(Param.FONT_TYPE, "Sans");
            screenStay = pref.getBoolean(Param.SETTINGS_SCREEN_STAY, true);
            nightMode = pref.getBoolean(Param.NIGHT_MODE, false);
            noAdvertising = pref.getBoolean(Param.NO_ADVERTISING, false);
            googlePlus = pref.getBoolean(Param.GOOGLE_PLUS, false);
            // With no stored mode this yields BOOK, replacing the BIBLE set in init; a stored
            // string that is not an AppMode name makes valueOf throw IllegalArgumentException.
            mAppMode = AppMode.valueOf(pref.getString(Param.APP_MODE, AppMode.BOOK.name()));
            loadScreen = pref.getBoolean(Param.LOAD_SCREEN, true);
            needToBackMode = pref.getBoolean(Param.NEED_TO_BACK_MODE, false);
            exactPhrase = pref.getBoolean(Param.EXACT_PHRASE, false);
            redLettersMode = pref.getBoolean(Param.SETTINGS_RED_LETTERS_MODE, true);
            italicWords = pref.getBoolean(Param.SETTINGS_ITALIC_WORDS, true);
            dbLocation = pref.getString(Param.DB_LOCATION, "");
        }
        mBookPreferences.restore();
    }

    /**
     * Writes every field under its Param key with commit, which writes synchronously on the
     * calling thread, then saves the BOOK-mode store too; values changed through setters are kept
     * only in memory until this runs.
     */
    public void save() {
        SharedPreferences pref = mContext.getSharedPreferences(Param.PREFS_KEY, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                /* set preferences */
                editor.putInt(Param.CURRENT_PAGE_BIBLE, currentPageBible);
                editor.putInt(Param.CURRENT_PAGE, currentPage);
                editor.putFloat(Param.BRIGHTNESS, brightness);
                editor.putFloat(Param.SIZE, textSize);
                editor.putFloat(Param.SPACING, spacing);
                editor.putString(Param.FONT_TYPE, fontType);
                editor.putBoolean(Param.NIGHT_MODE, nightMode);
                editor.putBoolean(Param.SETTINGS_SCREEN_STAY, screenStay);
                editor.putBoolean(Param.NO_ADVERTISING, noAdvertising);
                editor.putBoolean(Param.GOOGLE_PLUS, googlePlus);
                editor.putString(Param.APP_MODE, mAppMode.name());
                editor.putBoolean(Param.LOAD_SCREEN, loadScreen);
                editor.putBoolean(Param.NEED_TO_BACK_MODE, needToBackMode);
                editor.putBoolean(Param.EXACT_PHRASE, exactPhrase);
                editor.putBoolean(Param.SETTINGS_RED_LETTERS_MODE, redLettersMode);
                editor.putBoolean(Param.SETTINGS_ITALIC_WORDS, italicWords);
                editor.putString(Param.DB_LOCATION, dbLocation);

                /* save */
                editor.commit();
            }
        }
        mBookPreferences.save();
    }

    /**
     * BIBLE and any other mode read the local field; only BOOK reads from BookPreferences. The
     * other mode-dependent getters below follow the same pattern.
     */
    public float getTextSize() {
        switch (getAppMode()) {
            case BIBLE:
                return textSize;
            case BOOK:
                return mBookPreferences.getTextSize();
            default:
                return textSize;
        }
    }

    /**
     * Scales the current mode's text size by the float in the image_size dimension resource; for
     * example, a factor of 1.5 with a text size of 20 gives 30.
     */
    public float getTextImageSize() {
        TypedValue outValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.image_size, outValue, true);
        float imageSizeFactor = outValue.getFloat();
        return getTextSize() * imageSizeFactor;
    }

    public float getSpacing() {
        switch (getAppMode()) {
            case BIBLE:
                return spacing;
            case BOOK:
                return mBookPreferences.getSpacing();
            default:
                return spacing;
        }

    }

    /**
     * Matches the name case-insensitively against the first three configured font names, mapping
     * them in order to sans-serif, serif and monospace; an unmatched name falls back to
     * sans-serif, and a null name throws NullPointerException.
     */
    public Typeface getTypeface(String fontType) {
        Typeface tf = Typeface.SANS_SERIF;
        if (fontType.equalsIgnoreCase(fontNames[0])) {
            tf = Typeface.SANS_SERIF;
        } else if (fontType.equalsIgnoreCase(fontNames[1])) {
            tf = Typeface.SERIF;
        } else if (fontType.equalsIgnoreCase(fontNames[2])) {
            tf = Typeface.MONOSPACE;
        }
        return tf;
    }

    public int getCurrentPageBible() {
        return currentPageBible;
    }

    public void setCurrentPageBible(int currentPageBible) {
        this.currentPageBible = currentPageBible;
    }

    /**
     * Resolves the font name for the current mode, so BIBLE and BOOK can show different typefaces.
     */
    public Typeface getTypeface() {
        return getTypeface(getFontType());
    }

    public int getCurrentPage() {
        switch (getAppMode()) {
            case BIBLE:
                return currentPage;
            case BOOK:
                return mBookPreferences.getCurrentPage();
            default:
                return currentPage;
        }
    }

    /**
     * Always writes the BOOK store, whatever the current mode.
     */
    public void setCurrentBookPage(int currentPage) {
        mBookPreferences.setCurrentPage(currentPage);
    }

    /**
     * Always writes both BIBLE page fields, whatever the current mode.
     */
    public void setCurrentBiblePage(int currentPage) {
        this.currentPage = currentPage;
        this.currentPageBible = currentPage;
    }

    /**
     * BIBLE updates both currentPage and currentPageBible, BOOK updates only the BookPreferences
     * page, and any other mode changes nothing.
     */
    public void setCurrentPage(int currentPage) {
        switch (getAppMode()) {
            case BIBLE:
                this.currentPage = currentPage;
                this.currentPageBible = currentPage;
                break;
            case BOOK:
                mBookPreferences.setCurrentPage(currentPage);
                break;
            default:
                break;
        }
    }

    public int getFirstVisibleItemPositionBook() {
        return mBookPreferences.getFirstVisibleItemPositionBook();
    }

    public void setFirstVisibleItemPositionBook(int firstVisibleItemPositionBook) {
        mBookPreferences.setFirstVisibleItemPositionBook(firstVisibleItemPositionBook);
    }

    /**
     * Exposes BookPreferences' first-visible-line position under the item offset coefficient name;
     * the setter below writes the same value.
     */
    public float getItemOffsetCoefficientBook() {
        return mBookPreferences.getFirstVisibleLinePositionBook();
    }

    public void setItemOffsetCoefficientBook(float itemOffsetCoefficientBook) {
        mBookPreferences.setFirstVisibleLinePositionBook(itemOffsetCoefficientBook);
    }

    public float getBrightness() {
        switch (getAppMode()) {
            case BIBLE:
                return brightness;
            case BOOK:
                return mBookPreferences.getBrightness();
            default:
                return brightness;
        }
    }

    public void setBrightness(float brightness) {
        switch (getAppMode()) {
            case BIBLE:
                this.brightness = brightness;
                break;
            case BOOK:
                mBookPreferences.setBrightness(brightness);
                break;
            default:
                this.brightness = brightness;
                break;
        }
    }

    public void setTextSize(float textSize) {
        switch (getAppMode()) {
            case BIBLE:
                this.textSize = textSize;
                break;
            case BOOK:
                mBookPreferences.setTextSize(textSize);
                break;
            default:
                this.textSize = textSize;
                break;
        }
    }

    public void setSpacing(float spacing) {
        switch (getAppMode()) {
            case BIBLE:
                this.spacing = spacing;
                break;
            case BOOK:
                mBookPreferences.setSpacing(spacing);
                break;
            default:
                this.spacing = spacing;
                break;
        }
    }

    public boolean isNightMode() {
        switch (getAppMode()) {
            case BIBLE:
                return nightMode;
            case BOOK:
                return mBookPreferences.isNightMode();
            default:
                return nightMode;
        }
    }

    /**
     * Every branch writes both stores, so after this call both modes hold the same value, while
     * isNightMode still reads only the current mode's store.
     */
    public void setNightMode(boolean nightMode) {
        switch (getAppMode()) {
            case BIBLE:
                this.nightMode = nightMode;
                mBookPreferences.setNightMode(nightMode);
                break;
            case BOOK:
                mBookPreferences.setNightMode(nightMode);
                this.nightMode = nightMode;
                break;
            default:
                this.nightMode = nightMode;
                mBookPreferences.setNightMode(nightMode);
                break;
        }
    }

    /**
     * Flips the current mode's night setting, clears the back-mode flag and the load-screen flag,
     * and persists everything immediately.
     */
    public void changeDayNightMode() {
        setNeedToBackMode(false);
        setNightMode(!isNightMode());
        setLoadScreen(false);
        save();
    }

    public boolean isNoAdvertising() {
        return noAdvertising;
    }

    public void setNoAdvertising(boolean noAdvertising) {
        this.noAdvertising = noAdvertising;
    }

    public boolean isGooglePlus() {
        return googlePlus;
    }

    public void setGooglePlus(boolean googlePlus) {
        this.googlePlus = googlePlus;
    }

    public String[] getFontNames() {
        return fontNames;
    }

    public void setFontNames(String[] fontNames) {
        this.fontNames = fontNames;
    }

    public String getFontType() {
        switch (getAppMode()) {
            case BIBLE:
                return fontType;
            case BOOK:
                return mBookPreferences.getFontType();
            default:
                return fontType;
        }
    }

    public void setFontType(String fontType) {
        switch (getAppMode()) {
            case BIBLE:
                this.fontType = fontType;
                break;
            case BOOK:
                mBookPreferences.setFontType(fontType);
                break;
            default:
                this.fontType = fontType;
        }
    }

    public AppMode getAppMode() {
        return mAppMode;
    }

    public boolean isBook() {
        return getAppMode() == AppMode.BOOK;
    }

    public boolean isBible() {
        return getAppMode() == AppMode.BIBLE;
    }

    public void setAppMode(AppMode appMode) {
        this.mAppMode = appMode;
    }

    /**
     * Toggles between the two modes in memory only; callers that need it kept must call save.
     */
    public void changeAppMode() {
        if (mAppMode == AppMode.BIBLE)
            mAppMode = AppMode.BOOK;
        else
            mAppMode = AppMode.BIBLE;
    }

    /**
     * Switches mode and records in needToBackMode that the app should return to the previous mode;
     * setBackMode performs that return and clears the flag.
     */
    public void changeAndBackAppMode() {
        changeAppMode();
        setNeedToBackMode(true);
        setLoadScreen(false);
        save();
    }

    public boolean isScreenStay() {
        return screenStay;
    }

    public void setScreenStay(boolean screenStay) {
        this.screenStay = screenStay;
    }

    public boolean isLoadScreen() {
        return loadScreen;
    }

    public void setLoadScreen(boolean loadScreen) {
        this.loadScreen = loadScreen;
    }

    public boolean isNeedToBackMode() {
        return needToBackMode;
    }

    public void setNeedToBackMode(boolean needToBackMode) {
        this.needToBackMode = needToBackMode;
    }

    /**
     * Clears the return flag without changing the mode and persists it.
     */
    public void clearNeedToBackMode() {
        setNeedToBackMode(false);
        save();
    }

    /**
     * Toggles the mode again, which returns to the mode in use before changeAndBackAppMode, clears
     * both flags and saves.
     */
    public void setBackMode() {
        changeAppMode();
        setNeedToBackMode(false);
        setLoadScreen(false);
        save();
    }

    public boolean isBibleExactPhrase() {
        return exactPhrase;
    }

    public void setBibleExactPhrase(boolean exactPhrase) {
        this.exactPhrase = exactPhrase;
    }

    /**
     * BOOK reads the book store's own exact-phrase flag; BIBLE and any other mode read the local
     * one.
     */
    public boolean isExactPhrase() {
        switch (getAppMode()) {
            case BIBLE:
                return isBibleExactPhrase();
            case BOOK:
                return mBookPreferences.isBookExactPhrase();
            default:
                return isBibleExactPhrase();
        }
    }

    public boolean isBookSearchTitle() {
        return mBookPreferences.isSearchTitle();
    }

    public void setBookSearchTitle(boolean searchTitle) {
        mBookPreferences.setSearchTitle(searchTitle);
    }

    public void setExactPhrase(boolean exactPhrase) {
        switch (getAppMode()) {
            case BIBLE:
                setBibleExactPhrase(exactPhrase);
                break;
            case BOOK:
                mBookPreferences.setBookExactPhrase(exactPhrase);
                break;
            default:
                setBibleExactPhrase(exactPhrase);
                break;
        }
    }

    public boolean isBookSearchSelectAll() {
        return mBookPreferences.isBookSearchSelectAll();
    }

    public void setBookSearchSelectAll(boolean searchSelectAll) {
        mBookPreferences.setBookSearchSelectAll(searchSelectAll);
    }

    public boolean isRedLettersMode() {
        return false;
    }

    public void setRedLettersMode(boolean redLettersMode) {
        this.redLettersMode = redLettersMode;
    }

    public boolean isItalicWords() {
        return false;
    }

    public void setItalicWords(boolean italicWords) {
        this.italicWords = italicWords;
    }

    public String getDbLocation() {
        return dbLocation;
    }

    public void setDbLocation(String dbLocation) {
        this.dbLocation = dbLocation;
    }

    /**
     * The key strings must stay unchanged, because values already saved under an old key are not
     * found once it changes.
     */
    public static class Param {
        /**
         * The preferences file name comes from the fully qualified class name, so renaming or
         * moving Preferences points it at a new, empty file.
         */
        public static final String PREFS_KEY = Preferences.class.getName() + "_preference";

        /* preference key */
        public static final String NO_ADVERTISING = "no_advertising";
        public static final String GOOGLE_PLUS = "google_plus";
        public static final String APP_MODE = "app_mode";
        public static final String CURRENT_PAGE = "CurrentPage";
        public static final String CURRENT_PAGE_BIBLE = "CurrentPageBible";
        public static final String BRIGHTNESS = "Brightness";
        public static final String SIZE = "Size";
        public static final String SPACING = "Spacing";
        public static final String FONT_TYPE = "Font";
        public static final String NIGHT_MODE = "NightMode";
        public static final String SETTINGS_SCREEN_STAY = "settings_screen_stay";
        public static final String LOAD_SCREEN = "load_screen";
        public static final String NEED_TO_BACK_MODE = "needToBackMode";
        public static final String EXACT_PHRASE = "exact_phrase";
        public static final String SETTINGS_RED_LETTERS_MODE = "redletters_mode";
        public static final String SETTINGS_ITALIC_WORDS = "italic_words";
        public static final String DB_LOCATION = "db_location";
    }

    /**
     * Selects which store the mode-dependent accessors use.
     */
    public static enum AppMode {
        BIBLE,
        BOOK;
    }
}

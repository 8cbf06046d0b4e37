package king.james.bible.android.utils;

/**
 * Prepares the stored verse text for display according to the text settings. The words of Christ
 * are marked in the text with &lt;r&gt;...&lt;/r&gt; and the words added by the translators with
 * square brackets; each mark is turned into red or italic text when its setting is on, and is
 * dropped when it is off.
 */
public class SettingsTextUtil {
    /**
     * Each mark is replaced everywhere in the text on its own, not matched as a pair.
     */
    private static final String RED_START = "<r>";
    private static final String RED_END = "</r>";
    private static final String ITALIC_START = "[";
    private static final String ITALIC_END = "]";

    private static SettingsTextUtil INSTANCE = null;

    public static SettingsTextUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (SettingsTextUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SettingsTextUtil();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns HTML for Html.fromHtml. A null text gives "".
     */
    public String prepareText(Preferences preferences, String text) {
        if (text == null) {
            return "";
        }
        String result = text;
        if (preferences.isRedLettersMode()) {
            // Lighter red on the night background (colors red_light_text and red_text).
            String color = preferences.isNightMode() ? "#e57373" : "#c62828";
            result = result.replace(RED_START, "<font color='" + color + "'>").replace(RED_END, "</font>");
        } else {
            result = result.replace(RED_START, "").replace(RED_END, "");
        }
        if (preferences.isItalicWords()) {
            // Every bracket becomes an italic tag; the font tags added above contain none. E.g.
            // "Many [there be]" becomes "Many <i>there be</i>".
            result = result.replace(ITALIC_START, "<i>").replace(ITALIC_END, "</i>");
        } else {
            result = result.replace(ITALIC_START, "").replace(ITALIC_END, "");
        }
        return result;
    }
}

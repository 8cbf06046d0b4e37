package king.james.bible.android.model;

/**
 * Kind of a mark made in the book text. The database keeps it by name (book_span.type_str).
 */
public enum BookSpanType {
    Empty,
    BackgroundBlue,
    BackgroundYellow,
    BackgroundPink,
    BackgroundGreen,
    Underline,
    Note,
    Bookmark;

    /**
     * Type from its stored name; an unknown or missing name gives Empty.
     */
    public static BookSpanType getEnum(String name) {
        if (name != null) {
            for (BookSpanType type : values()) {
                // Case-sensitive match on the stored name, so a name that differs only in case
                // gives Empty.
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return Empty;
    }

    /**
     * Background colours, drawn behind the text.
     */
    public static boolean isColor(BookSpanType type) {
        // Underline is a highlight (see getHighlights) but not a colour, so it gives false here.
        return type == BackgroundBlue || type == BackgroundYellow
                || type == BackgroundPink || type == BackgroundGreen;
    }

    /**
     * Names of the highlight types: the colours and the underline.
     */
    public static String[] getHighlights() {
        // Kept in declaration order; Empty, Note and Bookmark are left out.
        return new String[]{
                BackgroundBlue.name(),
                BackgroundYellow.name(),
                BackgroundPink.name(),
                BackgroundGreen.name(),
                Underline.name()
        };
    }

    /**
     * Names of every stored type (all but Empty).
     */
    public static String[] getAll() {
        // A new array on every call, so a caller may change it without affecting later calls.
        return new String[]{
                BackgroundBlue.name(),
                BackgroundYellow.name(),
                BackgroundPink.name(),
                BackgroundGreen.name(),
                Underline.name(),
                Note.name(),
                Bookmark.name()
        };
    }
}

package king.james.bible.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import king.james.bible.android.db.bible.SearchCursorWrapper;
import king.james.bible.android.db.book.BookDataBase;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.UpdateRecord;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.model.chapter.ChapterSubChapter;
import king.james.bible.android.model.chapter.ChapterSubChapterCursorResult;
import king.james.bible.android.model.contents.ContentComment;

/**
 * The one door to the open database. Book tables (comments, cchapters, book_span) go through
 * {@link BookDataBase}; the Bible tables (chapters = Bible books, texts = verses and headings with
 * the user's marks) are read here.
 */
public class BibleDataBase {

    private static final String TAG = "BibleDataBase";

    private static BibleDataBase instance;

    private SQLiteDatabase mDb;
    private BookDataBase mBookDataBase = new BookDataBase();

    /**
     * Whether texts has the normalized "ntext" column; null until first checked.
     */
    private Boolean mNColum;
    private String mColumSearchName = "text";

    private BibleDataBase() {
    }

    public static BibleDataBase getInstance() {
        if (instance == null) {
            synchronized (BibleDataBase.class) {
                if (instance == null) {
                    instance = new BibleDataBase();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the database file; does nothing when it is already open. Throws when the file is
     * missing or unreadable.
     */
    public synchronized void open() throws SQLException {
        if (mDb != null && mDb.isOpen()) {
            return;
        }
        mDb = new BibleDataBaseHelper().getWritableDatabase();
        // The column check is done again for the file just opened, which an upgrade may have
        // replaced.
        mNColum = null;
    }

    public synchronized void close() {
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
        }
        // Set to null so the next getDb() opens the database again.
        mDb = null;
    }

    /**
     * The open database; opened on first use and again after close() (the database helper closes
     * it after copying or upgrading the file) and after the book span writes, which close it.
     */
    public synchronized SQLiteDatabase getDb() {
        // Opens again after close() or after another part closed the database.
        if (mDb == null || !mDb.isOpen()) {
            open();
        }
        return mDb;
    }

    // ---------------------------------------------------------------------------------------
    // Version and upgrade

    public int getDbVersion() {
        // Stays 0 when the table has no row.
        int version = 0;
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT version FROM db_version LIMIT 1", null);
            if (cursor.moveToFirst()) {
                version = cursor.getInt(0);
            }
        } catch (SQLException e) {
            // No version table counts as the oldest version.
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return version;
    }

    public void updateDbVersion(String version) {
        // Updates every row of db_version; getDbVersion reads only the first.
        getDb().execSQL("UPDATE db_version SET version = ?", new Object[]{version});
    }

    /**
     * Runs one line of the update asset; blank lines are skipped.
     */
    public void updateDbFile(String sql) {
        if (sql == null || sql.trim().isEmpty()) {
            return;
        }
        getDb().execSQL(sql);
    }

    /**
     * The user's marks on Bible verses: rows with a bookmark, a note or a highlight.
     */
    public List<UpdateRecord> getUpdateRecords() {
        List<UpdateRecord> records = new ArrayList<>();
        Cursor cursor = getDb().rawQuery("SELECT _id, bookmark, bookmark_date, note, highlight FROM texts"
                + " WHERE bookmark IS NOT NULL OR (note IS NOT NULL AND note != '') OR highlight > 0", null);
        if (cursor.moveToFirst()) {
            do {
                // The null checks keep a missing bookmark or date as null, where getLong would
                // give 0.
                records.add(new UpdateRecord(cursor.getLong(0),
                        cursor.isNull(1) ? null : cursor.getLong(1),
                        cursor.isNull(2) ? null : cursor.getLong(2),
                        cursor.getString(3),
                        cursor.getInt(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }

    /**
     * Writes saved marks back onto the verses with the same ids.
     */
    public void updateRecords(List<UpdateRecord> records) {
        SQLiteDatabase db = getDb();
        // Records are matched by _id, so they land on the right verse only if the new file keeps
        // the same verse ids.
        for (UpdateRecord record : records) {
            ContentValues values = new ContentValues();
            // A null field is written as NULL, clearing that mark.
            values.put("bookmark", record.getBookmark());
            values.put("bookmark_date", record.getBookmarkDate());
            values.put("note", record.getNote());
            values.put("highlight", record.getHighlight());
            db.update("texts", values, "_id = ?", new String[]{String.valueOf(record.getId())});
        }
    }

    // ---------------------------------------------------------------------------------------
    // Book (delegated to BookDataBase)

    public int getBookTotalPagesCount() {
        return mBookDataBase.getBookTotalPagesCount(getDb());
    }

    public Comment readCommentByPosition(long position) {
        return mBookDataBase.readCommentByPosition(getDb(), position);
    }

    public String readCommentTitleByPosition(long position) {
        return mBookDataBase.readCommentTitleByPosition(getDb(), position);
    }

    public int readCommentPosition(long id) {
        return mBookDataBase.readCommentPosition(getDb(), id);
    }

    public Comment readCommentById(long id) {
        return mBookDataBase.readCommentById(getDb(), id);
    }

    public CChapter readRootParentByPosition(long position) {
        return mBookDataBase.readRootParentByPosition(getDb(), position);
    }

    public List<ChapterShortNameAndMode> getChaptersBookList(long idParent) {
        return mBookDataBase.getChaptersBookList(getDb(), idParent);
    }

    public List<Comment> getCommentList(long idChapter) {
        return mBookDataBase.getCommentList(getDb(), idChapter);
    }

    public ContentComment getChapterCommentCount(long idChapter) {
        return mBookDataBase.getChapterCommentCount(getDb(), idChapter);
    }

    public int getSermonPagePosition() {
        return mBookDataBase.getSermonPagePosition(getDb());
    }

    /**
     * Book chapter (cchapters) titles by id.
     */
    public Map<Integer, String> getBookChapterAllNameMap() {
        return mBookDataBase.getChapterNameMap(getDb());
    }

    public Cursor getListItemSearch(List<Integer> listId) {
        return mBookDataBase.getListItemSearch(getDb(), listId);
    }

    public void getFindCursorItemChapter(Set<Long> selectedChapters, int mode, String textSearch,
            boolean exactPhrase, boolean searchTitle, long unicId) {
        mBookDataBase.getFindCursorItemChapter(selectedChapters, mode, textSearch, exactPhrase,
                searchTitle, unicId);
    }

    public void stopChapterSearch() {
        mBookDataBase.stopChapterSearch();
    }

    /**
     * Title for the note dialog: the page's toolbar title (book and chapter) and the reading title,
     * e.g. "Morning and Evening 1, January 1, Morning".
     */
    public String getTitleName(long chapterId, long commentId) {
        // With no chapter the title is just the reading title; with neither found it is "".
        String title = "";
        CChapter chapter = mBookDataBase.readRootParentByChapterId(getDb(), chapterId);
        if (chapter != null) {
            title = chapter.getToolbarTitle();
        }
        Comment comment = readCommentById(commentId);
        if (comment != null) {
            title = title.isEmpty() ? comment.getTitle() : title + ", " + comment.getTitle();
        }
        return title;
    }

    public BookSpan getBookSpan(long id) {
        return mBookDataBase.getBookSpan(getDb(), id);
    }

    public long getBookSpanRoot(long commentId) {
        return mBookDataBase.getBookSpanRoot(getDb(), commentId);
    }

    public long createBookSpan(BookSpan bookSpan) {
        return mBookDataBase.createBookSpan(getDb(), bookSpan);
    }

    public void createBookSpan(List<BookSpan> listBookSpan) {
        mBookDataBase.createBookSpan(getDb(), listBookSpan);
    }

    public long updateBookSpan(BookSpan bookSpan) {
        return mBookDataBase.updateBookSpan(getDb(), bookSpan);
    }

    public void deleteBookSpan(long id, long commentId) {
        mBookDataBase.deleteBookSpan(getDb(), id, commentId);
    }

    public void deleteBookSpanByIds(Collection<Long> ids) {
        mBookDataBase.deleteBookSpanByIds(getDb(), ids);
    }

    public List<BookSpan> getAllSpan() {
        return mBookDataBase.getAllSpan(getDb());
    }

    public List<BookSpan> getAllBookmarks() {
        return mBookDataBase.getAllBookmarks(getDb());
    }

    public List<BookSpan> getAllNotes() {
        return mBookDataBase.getAllNotes(getDb());
    }

    public List<BookSpan> getAllHighlights() {
        return mBookDataBase.getAllHighlights(getDb());
    }

    // ---------------------------------------------------------------------------------------
    // Bible: books (table chapters)

    /**
     * Bible book names by id, in id order.
     */
    public Map<Integer, String> getChapterNameMap() {
        return readChapterNames("name");
    }

    /**
     * The normalized (search) form of each Bible book name, by id.
     */
    public Map<Integer, String> getChapterNameMapN() {
        return readChapterNames("nname");
    }

    private Map<Integer, String> readChapterNames(String column) {
        // A TreeMap keeps id order for callers whatever order the rows come in.
        Map<Integer, String> names = new TreeMap<>();
        // The column name goes into the SQL text; only "name" and "nname" are passed.
        Cursor cursor = getDb().rawQuery("SELECT _id, " + column + " FROM chapters ORDER BY _id", null);
        if (cursor.moveToFirst()) {
            do {
                names.put(cursor.getInt(0), cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return names;
    }

    public String getChapterNameById(int chapterId) {
        String name = "";
        Cursor cursor = getDb().rawQuery("SELECT name FROM chapters WHERE _id = ?",
                new String[]{String.valueOf(chapterId)});
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Number of chapters of a Bible book.
     */
    public int getSubChapterCount(int chapterId) {
        // Heading rows share their chapter's chapter_num, so each chapter counts once, e.g. 50 for
        // a 50-chapter book.
        return queryInt("SELECT COUNT(DISTINCT chapter_num) FROM texts WHERE chapter_id = ?",
                String.valueOf(chapterId));
    }

    // ---------------------------------------------------------------------------------------
    // Bible: pages, one chapter (chapter_id, chapter_num) per page, in book and chapter order

    public int getBiblePageCount() {
        // One page per distinct book and chapter pair; a book with 50 chapters adds 50 pages.
        return queryInt("SELECT COUNT(*) FROM (SELECT DISTINCT chapter_id, chapter_num FROM texts)");
    }

    /**
     * The book and chapter number shown on a page, or null past the last page.
     */
    public ChapterSubChapter getChapterByPage(int page) {
        ChapterSubChapter result = null;
        // Pages count from 0: page 0 is the first chapter of the lowest book id.
        Cursor cursor = getDb().rawQuery("SELECT DISTINCT chapter_id, chapter_num FROM texts"
                + " ORDER BY chapter_id, chapter_num LIMIT 1 OFFSET ?", new String[]{String.valueOf(page)});
        if (cursor.moveToFirst()) {
            result = new ChapterSubChapter(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return result;
    }

    /**
     * Page of a chapter: the number of chapters before it.
     */
    public int getBiblePagePosition(int chapterId, int chapterNum) {
        String chapter = String.valueOf(chapterId);
        // This is the inverse of getChapterByPage. If book 1 has 50 chapters, book 2 chapter 3
        // gives 50 + 2 = 52, and getChapterByPage(52) gives it back.
        return queryInt("SELECT COUNT(*) FROM (SELECT DISTINCT chapter_id, chapter_num FROM texts"
                        + " WHERE chapter_id < ? OR (chapter_id = ? AND chapter_num < ?))",
                chapter, chapter, String.valueOf(chapterNum));
    }

    /**
     * Page of a chapter given by book name and chapter number, as a Bible link holds them.
     */
    public int readTextsPosition(String chapter, String chapterNum) {
        // An unknown book name gives id 0. A chapter number that is not a number throws
        // NumberFormatException.
        int chapterId = queryInt("SELECT _id FROM chapters WHERE name = ?", chapter);
        return getBiblePagePosition(chapterId, Integer.parseInt(chapterNum.trim()));
    }

    /**
     * All rows of a chapter, headings (head 1 or 2) and verses (head 0), in reading order.
     */
    public Cursor getChapterCursor(int chapterId, int chapterNum) {
        return getDb().rawQuery("SELECT * FROM texts WHERE chapter_id = ? AND chapter_num = ? ORDER BY _id",
                new String[]{String.valueOf(chapterId), String.valueOf(chapterNum)});
    }

    /**
     * Index of a verse's row in {@link #getChapterCursor}, headings counted; 0 if the verse is not
     * found.
     */
    public int getRankByChapter(int chapterId, int chapterNum, String position) {
        String chapter = String.valueOf(chapterId);
        String num = String.valueOf(chapterNum);
        // When the verse is missing the subquery is NULL, no row compares true, and the count is
        // 0.
        return queryInt("SELECT COUNT(*) FROM texts WHERE chapter_id = ? AND chapter_num = ? AND _id <"
                        + " (SELECT _id FROM texts WHERE chapter_id = ? AND chapter_num = ? AND position = ? AND head = 0)",
                chapter, num, chapter, num, position);
    }

    /**
     * The verses a Bible link points to.
     */
    public Cursor getText(BookUrl bookUrl) {
        String[] positions = bookUrl.getPositions();
        // The arguments are the book name, then the chapter number, then one per position, in the
        // order of the placeholders.
        String[] args = new String[positions.length + 2];
        args[0] = bookUrl.getChapter();
        args[1] = bookUrl.getChapterNum().trim();
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < positions.length; i++) {
            args[i + 2] = positions[i].trim();
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return getDb().rawQuery("SELECT * FROM texts WHERE chapter_id = (SELECT _id FROM chapters WHERE name = ?)"
                + " AND chapter_num = ? AND head = 0 AND position IN (" + placeholders + ") ORDER BY _id", args);
    }

    /**
     * Text of one verse, "" if there is none.
     */
    public String getText(int chapterId, int chapterNum, int position) {
        String text = "";
        Cursor cursor = getDb().rawQuery("SELECT text FROM texts WHERE chapter_id = ? AND chapter_num = ?"
                        + " AND position = ? AND head = 0",
                new String[]{String.valueOf(chapterId), String.valueOf(chapterNum), String.valueOf(position)});
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        }
        cursor.close();
        return text;
    }

    /**
     * Where the verse row is: book id, chapter index from 0 (chapter_num - 1) and verse number.
     */
    public ChapterSubChapterCursorResult getAllStuffById(long id) {
        ChapterSubChapterCursorResult result = null;
        Cursor cursor = getDb().rawQuery("SELECT chapter_id, chapter_num, position FROM texts WHERE _id = ?",
                new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            // chapter_num 3 gives index 2.
            result = new ChapterSubChapterCursorResult(cursor.getInt(0), cursor.getInt(1) - 1, cursor.getInt(2));
        }
        cursor.close();
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Bible: the user's marks on verses

    /**
     * Sets (with the current time) or clears the bookmark of the given verses of a chapter.
     */
    public void updateBookmark(int chapterId, int chapterNum, Collection<Integer> positions, boolean bookmark) {
        ContentValues values = new ContentValues();
        if (bookmark) {
            // One timestamp for every verse in the call, so they sort together by date.
            long now = System.currentTimeMillis();
            values.put("bookmark", 1);
            values.put("bookmark_date", now);
        } else {
            values.putNull("bookmark");
            values.putNull("bookmark_date");
        }
        updateVerses(values, chapterId, chapterNum, positions);
    }

    /**
     * Sets the highlight of the given verses: 0 none, 1 to 4 a colour, 5 underline.
     */
    public void updateHighlight(int chapterId, int chapterNum, Collection<Integer> positions, int color) {
        ContentValues values = new ContentValues();
        // The value is stored as given; no range is checked here.
        values.put("highlight", color);
        updateVerses(values, chapterId, chapterNum, positions);
    }

    /**
     * Note of one verse, "" if it has none.
     */
    public String getNote(int chapterId, int chapterNum, int position) {
        String note = "";
        Cursor cursor = getDb().rawQuery("SELECT note FROM texts WHERE chapter_id = ? AND chapter_num = ?"
                        + " AND position = ? AND head = 0",
                new String[]{String.valueOf(chapterId), String.valueOf(chapterNum), String.valueOf(position)});
        // A NULL note is read as "".
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            note = cursor.getString(0);
        }
        cursor.close();
        return note;
    }

    /**
     * Sets the note of one verse; null or "" removes it.
     */
    public void updateNote(int chapterId, int chapterNum, int position, String note) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        List<Integer> positions = new ArrayList<>();
        positions.add(position);
        updateVerses(values, chapterId, chapterNum, positions);
    }

    private void updateVerses(ContentValues values, int chapterId, int chapterNum, Collection<Integer> positions) {
        SQLiteDatabase db = getDb();
        for (Integer position : positions) {
            // head = 0 keeps heading rows with the same position from being changed.
            db.update("texts", values, "chapter_id = ? AND chapter_num = ? AND position = ? AND head = 0",
                    new String[]{String.valueOf(chapterId), String.valueOf(chapterNum), String.valueOf(position)});
        }
    }

    public void removeHighLight(long id) {
        getDb().execSQL("UPDATE texts SET highlight = 0 WHERE _id = ?", new Object[]{id});
    }

    /**
     * Clears the bookmark (and its date) of the verse row with this id.
     */
    public void removeBookmark(long id) {
        getDb().execSQL("UPDATE texts SET bookmark = NULL, bookmark_date = NULL WHERE _id = ?", new Object[]{id});
    }

    /**
     * Bookmarked verses, newest first; a search text keeps those whose book name (or its normalized
     * form) contains it.
     */
    public Cursor getBookmarksCursor(String searchText) {
        String sql = "SELECT t._id, t.chapter_id, t.chapter_num, t.position, t.text, t.bookmark_date"
                + " FROM texts t JOIN chapters c ON c._id = t.chapter_id WHERE t.bookmark IS NOT NULL";
        String[] args = null;
        // Null or "" applies no filter. % and _ in the search text act as LIKE wildcards.
        if (searchText != null && !searchText.isEmpty()) {
            sql += " AND (c.name LIKE ? OR c.nname LIKE ?)";
            String like = "%" + searchText + "%";
            args = new String[]{like, like};
        }
        // Bookmarks with the same date keep reading order.
        return getDb().rawQuery(sql + " ORDER BY t.bookmark_date DESC, t._id", args);
    }

    /**
     * Highlighted verses in reading order. Colour 0 means every colour and underline (5); a search
     * text keeps the verses whose search column (see initColumSearchName) contains it.
     */
    public Cursor getHighlightsCursor(String searchText, Integer color) {
        String sql = "SELECT * FROM texts WHERE highlight > 0";
        List<String> args = new ArrayList<>();
        // Null or 0 keeps every row with highlight > 0.
        if (color != null && color > 0) {
            sql += " AND highlight = ?";
            args.add(String.valueOf(color));
        }
        if (searchText != null && !searchText.isEmpty()) {
            // Only "text" or "ntext" can be put into the SQL text here.
            sql += " AND " + mColumSearchName + " LIKE ?";
            args.add("%" + searchText + "%");
        }
        return getDb().rawQuery(sql + " ORDER BY _id", args.toArray(new String[args.size()]));
    }

    // ---------------------------------------------------------------------------------------
    // Bible: search

    /**
     * Whether the verses carry a normalized text column "ntext" for searching.
     */
    public boolean isNColum() {
        if (mNColum == null) {
            boolean found = false;
            Cursor cursor = getDb().rawQuery("PRAGMA table_info(texts)", null);
            if (cursor.moveToFirst()) {
                do {
                    if ("ntext".equals(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                        found = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Cached until the next open().
            mNColum = found;
        }
        return mNColum;
    }

    /**
     * Picks the column searches read: "ntext" when present, else "text".
     */
    public void initColumSearchName() {
        mColumSearchName = isNColum() ? "ntext" : "text";
    }

    /**
     * Verses containing every word, in reading order, wrapped so that only rows where text or the
     * search column holds a word are kept.
     */
    public Cursor getSearchCursor(String searchText) {
        initColumSearchName();
        List<String> words = new ArrayList<>();
        // The text is split on single spaces and empty pieces are dropped. With no words, no LIKE
        // is added and every verse matches.
        for (String word : searchText.trim().split(" ")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        String sql = "SELECT _id, chapter_id, chapter_num, position, text"
                + (isNColum() ? ", ntext" : "") + " FROM texts WHERE head = 0";
        String[] args = new String[words.size()];
        for (int i = 0; i < words.size(); i++) {
            sql += " AND " + mColumSearchName + " LIKE ?";
            args[i] = "%" + words.get(i) + "%";
        }
        Cursor cursor = getDb().rawQuery(sql + " ORDER BY _id", args);
        // Without ntext both entries are the index of "text".
        int[] columns = {cursor.getColumnIndexOrThrow("text"), cursor.getColumnIndexOrThrow(mColumSearchName)};
        return new SearchCursorWrapper(cursor, words.toArray(new String[words.size()]), columns);
    }

    private int queryInt(String sql, String... args) {
        // Gives 0 when there is no row, and for a NULL value.
        int value = 0;
        Cursor cursor = getDb().rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }
        cursor.close();
        return value;
    }
}

/*
 * Reads and writes a SQLite database with three tables: comments (one row per page), cchapters (a
 * tree linked by parent_id, with 0 marking a top-level chapter) and book_span (notes, highlights
 * and bookmarks tied to a comment). Comments are reached either by _id or by a zero-based
 * position, where the position is the count of comments with a smaller _id and the page lookups
 * use that number as a row OFFSET. Two in-memory maps sit in front of the database: child chapter
 * lists keyed by parent id, and root span ids keyed by comment id. The single-span insert, the
 * update and the deletes by id close the database handle they are given, so callers must pass a
 * fresh handle on the next call.
 */
package king.james.bible.android.db.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.james.bible.android.db.book.search.SearchChaptersHelper;
import king.james.bible.android.db.book.service.DayService;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.model.contents.ContentComment;

public class BookDataBase {

    /**
     * Log tag for the count and position methods.
     */
    protected static final String TAG = "BookDataBase";

    /**
     * Cache from comment id to the _id of that comment's root span (the book_span row with
     * position -1); getBookSpanRoot fills it and deleteBookSpan removes an entry.
     */
    private HashMap<Long, Long> listBookSpanRoot = new HashMap<>();

    /**
     * Cache from parent chapter id to its child chapter list, filled lazily by getChaptersBookList
     * and replaced wholesale by initChapterShortNameMap.
     */
    private Map<Long, List<ChapterShortNameAndMode>> chapterShortNameMap = new HashMap<>();

    /**
     * Chapter search runs through this helper; no database handle is passed to it from here.
     */
    private FindAsyncHelper mFindHelper = new FindAsyncHelper();

    /**
     * Returns the number of rows in comments, one per page; it returns 0 if the query yields no
     * row or throws.
     */
    public int getBookTotalPagesCount(final SQLiteDatabase db) {
        Cursor cursor = null;
        int totalPageCount = 0;
        try {
            String sql = "SELECT COUNT (*) FROM comments";
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // The cursor is closed on both the success path and the fall-through path before
                // returning.
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    totalPageCount = cursor.getInt(0);
                    cursor.close();
                    Log.e(TAG, "getBookTotalPagesCount >>" + totalPageCount);
                    return totalPageCount;
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }
        return totalPageCount;
    }

    /**
     * Loads the comment at a zero-based row offset and attaches its non-root spans; null if the
     * offset is past the last row or any exception is thrown.
     */
    public Comment readCommentByPosition(final SQLiteDatabase db, final long position) {
        Comment mComment = null;
        Cursor cursor = null;
        try {
            // The position is a long, so concatenating it into the SQL inserts only digits and an
            // optional minus sign.
            String sql = "SELECT * FROM comments LIMIT 1 OFFSET " + position;
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    mComment = BookModelBuilder.createComment(cursor);
                    // Spans come from a second query on the same handle, so the returned comment
                    // carries its spans keyed by position.
                    mComment.setBookSpanPositionMap(BookModelBuilder
                            .createBookSpanPositionMap(getBookSpanList(db, mComment.getId())));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
            if (cursor != null)
                cursor.close();
        }
        return mComment;
    }

    /**
     * Same offset lookup as readCommentByPosition but reads only the title column; returns null on
     * a missing row, and exceptions are swallowed without logging.
     */
    public String readCommentTitleByPosition(final SQLiteDatabase db, final long position) {
        String mTitle = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM comments LIMIT 1 OFFSET " + position;
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    mTitle = cursor.getString(cursor
                            .getColumnIndex("title"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
        }
        return mTitle;
    }

    /**
     * Zero-based position of a comment: the number of comments with a smaller _id. Example: ids 1,
     * 2 and 5 give id 5 the position 2. There is no try block here, so an SQLException from
     * rawQuery reaches the caller.
     */
    public int readCommentPosition(final SQLiteDatabase db, final long id) {
        int position = 0;
        Cursor cursor = null;
        String sql = "SELECT COUNT (*) FROM comments WHERE _id < " + id;
        cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (!cursor.isClosed() && cursor.moveToFirst()) {
                position = cursor.getInt(0);
                cursor.close();
                Log.e(TAG, "readCommentPosition >>" + position);
            } else
                cursor.close();
        }
        return position;
    }

    /**
     * One-based variant of readCommentPosition, counting ids up to and including the given one.
     * With ids 1, 2 and 5, id 5 gives 3, and an absent id 4 still gives 2.
     */
    public int getCommentPosition(final SQLiteDatabase db, final long id) {
        Cursor cursor = null;
        Integer position = 0;
        String sql = "SELECT COUNT (*) FROM comments WHERE _id <= " + id;
        cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (!cursor.isClosed() && cursor.moveToFirst()) {
                position = cursor.getInt(0);
                cursor.close();
                Log.e(TAG, "readCommentPosition >>" + position);
            } else
                cursor.close();
        }
        return position;
    }

    /**
     * Looks up one comment by primary key and attaches its non-root spans; null if absent or on
     * exception.
     */
    public Comment readCommentById(final SQLiteDatabase db, final long id) {
        Comment mComment = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM comments WHERE _id = " + id;
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    mComment = BookModelBuilder.createComment(cursor);
                    cursor.close();
                    mComment.setBookSpanPositionMap(BookModelBuilder
                            .createBookSpanPositionMap(getBookSpanList(db, mComment.getId())));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
            if (cursor != null)
                cursor.close();
        }
        return mComment;
    }

    /**
     * Resolves the page at a position to the top-level chapter it belongs to; a comment with
     * chapter id 0 has no chapter, so null is returned.
     */
    public CChapter readRootParentByPosition(final SQLiteDatabase db, final long position) {
        CChapter mCChapter = null;
        Comment mComment = readCommentByPosition(db, position);
        if (mComment != null && mComment.getChapterId() != 0) {
            long idChapter = mComment.getChapterId();
            mCChapter = readRootParentByChapterId(db, idChapter);
        }
        return mCChapter;
    }

    /**
     * Climbs from a chapter through parent_id links until a row with parent_id 0 is reached, and
     * returns that root with a toolbar title built from every level. Each step prepends its piece,
     * so chapter 7 under 3 under the root gives piece(3) + piece(7). The loop exits only on parent
     * 0, a missing row or an exception, so parent links must not form a cycle.
     */
    public CChapter readRootParentByChapterId(final SQLiteDatabase db, final long idChapter) {
        CChapter mCChapter = null;
        Cursor cursor = null;
        long chapterId = idChapter;
        boolean findParent = false;
        String toolbarTitle = "";
        do {
            // Cleared on each pass so a missing ancestor row is detected and ends the walk with
            // null.
            mCChapter = null;
            try {
                String sql = "SELECT * FROM cchapters WHERE _id = " + chapterId;
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (!cursor.isClosed() && cursor.moveToFirst()) {
                        mCChapter = BookModelBuilder.createCchapter(cursor);
                    }
                    cursor.close();
                }
                if (mCChapter == null)
                    return null;
            } catch (Exception e) {
                Log.e("", e.getMessage(), e);
                if (cursor != null)
                    cursor.close();
                return null;
            }
            chapterId = mCChapter.getParentId();
            // Prepending keeps the outermost ancestor first in the combined title.
            toolbarTitle = BookModelBuilder.getToolbarTitle(mCChapter.getTitle()) + toolbarTitle;
            if (chapterId == 0) {
                findParent = true;
            }
        } while (!findParent);

        mCChapter.setToolbarTitle(toolbarTitle);

        return mCChapter;
    }

    /**
     * Returns an open cursor over the children of one parent; the caller must close it. Null if
     * the query throws SQLException.
     */
    public Cursor getChaptersBookListCursor(SQLiteDatabase db, long idParent) {
        Cursor cursor = null;
        try {
            final String[] columnArguments = {
                    Long.toString(idParent)
            };
            String sql = "SELECT * FROM cchapters WHERE parent_id = ?";
            cursor = db.rawQuery(sql, columnArguments);
        } catch (android.database.SQLException e) {
            Log.e("", e.getMessage(), e);
        }
        return cursor;
    }

    /**
     * All comments of one chapter in query order; an empty list when there are none or the query
     * fails.
     */
    public List<Comment> getCommentList(SQLiteDatabase db, long idChapter) {
        Cursor cursor = null;
        List<Comment> mCommentList = new ArrayList<>();
        try {
            final String[] columnArguments = {
                    Long.toString(idChapter)
            };
            String sql = "SELECT * FROM comments WHERE chapter_id = ?";
            cursor = db.rawQuery(sql, columnArguments);

            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    do {
                        mCommentList.add(BookModelBuilder.createComment(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (android.database.SQLException e) {
            Log.e("", e.getMessage(), e);
            if (cursor != null)
                cursor.close();
        }
        return mCommentList;
    }

    /**
     * Counts a chapter's comments. When there is exactly one, it also stores that comment's
     * zero-based position as the slider position, so the caller can open it directly; otherwise
     * the position stays 0. Any exception turns the result into null.
     */
    public ContentComment getChapterCommentCount(SQLiteDatabase db, long idChapter) {

        ContentComment mContentComment = new ContentComment(0, 0);
        Cursor cursor = null;
        try {
            String[] columnArguments = {
                    Long.toString(idChapter)
            };
            String sql = "SELECT COUNT (*) FROM comments WHERE chapter_id = ?";
            cursor = db.rawQuery(sql, columnArguments);
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    cursor.close();
                    mContentComment.setCount(count);
                    if (count == 1) {
                        // With count == 1 the first comment found is the only one, so its id is
                        // the one to position on.
                        long id_comment = getFirstCommentId(db, idChapter);
                        mContentComment.setSliderPosition(readCommentPosition(db, id_comment));
                    }
                } else
                    cursor.close();
            }
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
            mContentComment = null;
        }
        return mContentComment;

    }

    /**
     * Id of the first comment row returned for the chapter, with no ORDER BY; 0 if the chapter has
     * none or the query fails.
     */
    public long getFirstCommentId(SQLiteDatabase db, long idChapter) {
        Cursor cursor = null;
        try {
            String[] columnArguments = {
                    Long.toString(idChapter)
            };
            String sql = "SELECT _id FROM comments WHERE chapter_id = ? LIMIT 1";
            cursor = db.rawQuery(sql, columnArguments);
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    long comment_id = cursor.getLong(cursor
                            .getColumnIndex("_id"));
                    cursor.close();
                    return comment_id;
                } else
                    cursor.close();
            }
        } catch (android.database.SQLException e) {
            Log.e("", e.getMessage(), e);
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Drops all cached child lists and preloads only the top-level chapters (parent 0); deeper
     * levels load on demand.
     */
    public void initChapterShortNameMap(final SQLiteDatabase db) {
        chapterShortNameMap = new HashMap<>();
        getChaptersBookList(db, 0);
    }

    /**
     * Cache hits return the same list instance stored earlier, so changes made by a caller are
     * visible to later callers. A miss queries the children and stores the result even when it is
     * empty, so a leaf parent is queried only once until the cache is reset.
     */
    public List<ChapterShortNameAndMode> getChaptersBookList(SQLiteDatabase db, long idParent) {
        List<ChapterShortNameAndMode> mChapters = null;
        if (chapterShortNameMap.containsKey(idParent)) {
            mChapters = chapterShortNameMap.get(idParent);
        } else {
            Cursor cursor = getChaptersBookListCursor(db, idParent);
            mChapters = new ArrayList<>();
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    do {
                        String shortName = cursor.getString(cursor.getColumnIndexOrThrow(
                                "short_title"));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(
                                "title"));
                        int mode = cursor.getInt(cursor.getColumnIndexOrThrow(
                                "mode"));
                        int id = cursor.getInt(cursor
                                .getColumnIndexOrThrow("_id"));

                        mChapters.add(new ChapterShortNameAndMode(shortName, title, mode, id));

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            chapterShortNameMap.put(idParent, mChapters);
        }

        return mChapters;
    }

    /**
     * Get all BookSpan from the collection.
     * BookSpan with position -1 it is root.
     *
     * @return a list of {@link BookSpan} from the collection
     */
    public List<BookSpan> getBookSpanList(final SQLiteDatabase db) {
        Cursor mCur = null;
        List<BookSpan> mBookSpanList = new ArrayList<>();
        try {
            String[] columnArguments = {};
            // position -1 marks a root span, so only non-root spans are returned.
            String sql = "SELECT * FROM book_span WHERE position> -1";
            mCur = db.rawQuery(sql, columnArguments);

            if (mCur != null) {
                if (!mCur.isClosed() && mCur.moveToFirst()) {
                    do {
                        mBookSpanList.add(BookModelBuilder.createBookSpan(mCur));
                    } while (mCur.moveToNext());
                }
                mCur.close();
            }
        } catch (android.database.SQLException e) {
            Log.e("", e.getMessage(), e);
            if (mCur != null && !mCur.isClosed())
                mCur.close();
        }
        return mBookSpanList;
    }

    /**
     * Get all BookSpan from the {@code comment_id}.
     * BookSpan with position -1 it is root.
     *
     * @return All BookSpan from the {@code comment_id}
     */
    public List<BookSpan> getBookSpanList(SQLiteDatabase db, long comment_id) {
        Cursor mCur = null;
        List<BookSpan> mBookSpanList = new ArrayList<>();
        try {
            String[] columnArguments = {
                    Long.toString(comment_id)
            };
            // Same root exclusion as above, limited to one comment.
            String sql = "SELECT * FROM book_span WHERE comment_id = ? AND position> -1";
            mCur = db.rawQuery(sql, columnArguments);

            if (mCur != null) {
                if (!mCur.isClosed() && mCur.moveToFirst()) {
                    do {
                        mBookSpanList.add(BookModelBuilder.createBookSpan(mCur));
                    } while (mCur.moveToNext());
                }
                mCur.close();
            }
        } catch (android.database.SQLException e) {
            Log.e("", e.getMessage(), e);
            if (mCur != null && !mCur.isClosed())
                mCur.close();
        }
        return mBookSpanList;
    }

    /**
     * Finds the _id of a comment's root span, the row with position -1. A found id is cached; when
     * none is found it returns -1 without caching, so the query runs again on the next call. The
     * _id is read as an int before widening to long.
     */
    public long getBookSpanRoot(SQLiteDatabase db, long comment_id) {
        long rootId;
        // An empty map cannot hold the key, so the lookup is skipped and the query runs.
        if (listBookSpanRoot.size() > 0) {
            Long val = listBookSpanRoot.get(comment_id);
            if (val != null) {
                return val;
            }
        }
        Cursor mCur = null;
        try {
            String[] columnArguments = {
                    Long.toString(comment_id)
            };
            String sql = "SELECT * FROM book_span WHERE comment_id = ? AND position= -1";
            mCur = db.rawQuery(sql, columnArguments);

            if (mCur != null) {
                if (!mCur.isClosed() && mCur.moveToFirst()) {
                    rootId = mCur.getInt(mCur
                            .getColumnIndexOrThrow("_id"));
                    mCur.close();
                    listBookSpanRoot.put(comment_id, rootId);
                } else {
                    mCur.close();
                    rootId = -1;
                }
            } else
                rootId = -1;
        } catch (android.database.SQLException e) {
            Log.e("", e.getMessage(), e);
            if (mCur != null)
                mCur.close();
            rootId = -1;
        }
        return rootId;
    }

    /**
     * Loads one span by _id; null if absent or the query throws SQLException.
     */
    public BookSpan getBookSpan(SQLiteDatabase db, long id) {
        BookSpan mBookSpan;
        Cursor mCur = null;
        try {
            final String[] columnArguments = {
                    Long.toString(id)
            };
            String sql = "SELECT * FROM book_span WHERE _id = ?";
            mCur = db.rawQuery(sql, columnArguments);
            mBookSpan = null;
            if (mCur != null) {
                if (!mCur.isClosed() && mCur.moveToFirst()) {
                    mBookSpan = BookModelBuilder.createBookSpan(mCur);
                    mCur.close();
                    return mBookSpan;
                }
                mCur.close();
            }
        } catch (SQLException e) {
            Log.e("", e.getMessage(), e);
            if (mCur != null)
                mCur.close();
            mBookSpan = null;
        }
        return mBookSpan;
    }

    /**
     * Forwards the search settings unchanged to the search helper.
     */
    public void getFindCursorItemChapter(Set<Long> selectedChapters, int mode,
            String textSearch, boolean exactPhrase, boolean searchTitle, long unicId) {
        mFindHelper.getFindItemChapter(selectedChapters, mode, textSearch, exactPhrase,
                searchTitle, unicId);
    }

    /**
     * Fetches the per-mode results list from the static chapter search helper.
     */
    public List<CChapterFind> getCChapterFindList(int mode) {
        return SearchChaptersHelper.getCChapterFindList(mode);
    }

    public void stopChapterSearch() {
        mFindHelper.stopChapterSearch();
    }

    /**
     * Builds an IN list with one placeholder per id, so ids are bound rather than concatenated. An
     * empty list makes makePlaceholders throw RuntimeException. The open cursor holds _id,
     * chapter_id and title in database order, not listId order, and the caller must close it.
     */
    public Cursor getListItemSearch(final SQLiteDatabase db, List<Integer> listId) {
        String[] args = new String[listId.size()];
        for (int i = 0; i < listId.size(); i++) {
            args[i] = "" + String.valueOf(listId.get(i));
        }
        String idList = makePlaceholders(args.length);

        String query = "SELECT _id, chapter_id, title FROM comments WHERE _id IN (" + idList + ")";
        return db.rawQuery(query, args);
    }

    /**
     * Maps each chapter _id to its title across every level of the tree; empty on failure.
     */
    public Map<Integer, String> getChapterNameMap(final SQLiteDatabase db) {
        Cursor cursor = null;
        Map<Integer, String> mNameMap = new HashMap<>();
        try {
            String sql = "SELECT * FROM cchapters";
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(
                                "title"));
                        int id = (cursor.getInt(cursor
                                .getColumnIndexOrThrow("_id")));
                        mNameMap.put(id, name);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (android.database.SQLException e) {
            Log.e("", e.getMessage(), e);
            if (cursor != null)
                cursor.close();
        }
        return mNameMap;
    }

    /**
     * Column values for a span. _id is left out, so an insert lets SQLite assign it and an update
     * keeps the existing row id; the type is stored as the enum's name().
     */
    private ContentValues getBookSpanContentValues(BookSpan bookSpan) {
        ContentValues values = new ContentValues();
        values.put("comment_id", bookSpan.getCommentId());
        values.put("chapter_id", bookSpan.getChapterId());
        values.put("chapter_root_id", bookSpan.getChapterRootId());
        values.put("position", bookSpan.getPosition());
        values.put("date", bookSpan.getDate());
        values.put("start_position", bookSpan.getStartPosition());
        values.put("end_position", bookSpan.getEndPosition());
        values.put("text", bookSpan.getText());
        values.put("type_str", bookSpan.getBookSpanType().name());
        return values;
    }

    /**
     * Overwrites every column of the row whose _id matches the span. db.update returns the number
     * of rows changed, not an id, so 0 means no such row. The database is closed afterwards.
     */
    public long updateBookSpan(final SQLiteDatabase db, BookSpan bookSpan) {
        long dbId = db.update("book_span",
                getBookSpanContentValues(bookSpan),
                "_id = ?",
                new String[]{
                        String.valueOf(bookSpan.getId())
                });
        db.close();
        return dbId;
    }

    /**
     * Inserts the given {@link BookSpan}s without closing the database.
     */
    public void createBookSpan(SQLiteDatabase db, List<BookSpan> allBookSpan) {
        ContentValues mValues;

        // Each span is inserted separately with no enclosing transaction; returned row ids are
        // neither checked nor written back into the spans.
        for (BookSpan bookSpan : allBookSpan) {
            mValues = getBookSpanContentValues(bookSpan);
            db.insert("book_span", null, mValues);
        }
    }
    
    /**
     * Inserts one span and writes the new row id back into it; db.insert returns -1 on failure,
     * which is then stored as the id. Closes the database.
     */
    public long createBookSpan(final SQLiteDatabase db, BookSpan mBookSpan) {
        ContentValues values = getBookSpanContentValues(mBookSpan);
        long dbId = db.insert("book_span", null, values);
        db.close();
        mBookSpan.setId(dbId);
        return dbId;
    }

    /**
     * deleting a BookSpan from database by its database id.
     *
     * @param id the database id of the bookSpan which is be removed
     */
    public void deleteBookSpan(final SQLiteDatabase db, long id, long idComment) {
        db.delete("book_span",
                "_id = ?",
                new String[]{
                        String.valueOf(id)
                });
        db.close();
        // Dropping the cache entry makes the next getBookSpanRoot re-query, which matters when the
        // deleted span was that comment's root.
        listBookSpanRoot.remove(idComment);
    }

    /**
     * Deletes all spans whose _id is in the collection, binding one placeholder per id, then
     * closes the database. The root-span cache is left as it is.
     */
    public void deleteBookSpanByIds(final SQLiteDatabase db, Collection<Long> ids) {
        final String selection;
        final String[] selectionArgs = new String[ids.size()];
        int item = 0;
        for (Long id : ids) {
            selectionArgs[item++] = id.toString();
        }
        selection = "_id IN ("
                + makeMultipleRestriction(ids.size()) + ")";

        db.delete("book_span", selection, selectionArgs);
        db.close();
    }

    /**
     * Empties book_span without closing the database or clearing the root-span cache.
     */
    public void deleteAllBookSpan(final SQLiteDatabase db) {
        db.execSQL("DELETE FROM book_span");
    }

    /**
     * Appends ",?" once per slot and strips the leading comma: 3 gives "?,?,?" and 0 gives "".
     */
    protected String makeMultipleRestriction(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(",").append("?");
        }
        return sb.toString().replaceFirst(",", "");
    }

    /**
     * Single-type lookup; highlights and "all" go through the array overload because they cover
     * several types.
     */
    public List<BookSpan> getAllNotes(final SQLiteDatabase db) {
        return getListBookSpan(db, BookSpanType.Note);
    }

    public List<BookSpan> getAllHighlights(final SQLiteDatabase db) {
        return getListBookSpan(db, BookSpanType.getHighlights());
    }

    public List<BookSpan> getAllSpan(final SQLiteDatabase db) {
        return getListBookSpan(db, BookSpanType.getAll());
    }

    public List<BookSpan> getAllBookmarks(final SQLiteDatabase db) {
        return getListBookSpan(db, BookSpanType.Bookmark);
    }

    /**
     * The type names serve both to size the IN list and as its bound arguments, so their count and
     * the placeholder count always match.
     */
    private List<BookSpan> getListBookSpan(final SQLiteDatabase db,
            String[] bookSpanTypes) {
        Cursor mCur = null;
        List<BookSpan> mBookSpanList = new ArrayList<>();
        try {
            String sql = "SELECT * FROM book_span WHERE type_str"
                    + " IN (" + makePlaceholders(bookSpanTypes.length) + ")";

            mCur = db.rawQuery(sql, bookSpanTypes);
            // getCount() forces the query to run; an empty result skips the loop.
            if (mCur != null && mCur.getCount() > 0) {
                if (!mCur.isClosed() && mCur.moveToFirst()) {
                    do {
                        mBookSpanList.add(BookModelBuilder.createBookSpan(mCur));
                    } while (mCur.moveToNext());
                }
            }
            if (mCur != null)
                mCur.close();
        } catch (SQLException e) {
            if (mCur != null && !mCur.isClosed())
                mCur.close();
        }
        return mBookSpanList;
    }

    /**
     * Matches type_str against the enum's toString(); rows written by getBookSpanContentValues
     * store name(), so the two must give the same text.
     */
    private List<BookSpan> getListBookSpan(final SQLiteDatabase db, BookSpanType bookSpanType) {
        Cursor mCur = null;
        List<BookSpan> mBookSpanList = new ArrayList<>();
        try {
            String[] columnArguments = {
                    bookSpanType + ""
            };
            String sql = "SELECT * FROM book_span WHERE type_str = ?";
            mCur = db.rawQuery(sql, columnArguments);

            if (mCur != null) {
                if (!mCur.isClosed() && mCur.moveToFirst()) {
                    do {
                        mBookSpanList.add(BookModelBuilder.createBookSpan(mCur));
                    } while (mCur.moveToNext());
                }
                mCur.close();
            }
        } catch (android.database.SQLException e) {
            Log.e("", e.getMessage(), e);
            if (mCur != null && !mCur.isClosed())
                mCur.close();
        }
        return mBookSpanList;
    }

    /**
     * Generates placeholders for Cursor queryer.
     *
     * @param len the len
     * @return the string
     */
    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // Capacity is exact: len 3 yields "?,?,?", which is 3 * 2 - 1 = 5 characters.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * getCommentPosition counts the sermon's own row, so subtracting 1 gives the zero-based offset
     * readCommentByPosition expects. Example: if the sermon is the third comment, 3 - 1 = 2.
     */
    public int getSermonPagePosition(final SQLiteDatabase db) {
        int position = getCommentPosition(db, DayService.getSermonId(db));
        return position - 1;

    }
}

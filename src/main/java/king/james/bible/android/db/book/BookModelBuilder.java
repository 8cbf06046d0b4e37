/*
 * Turns the current row of an Android Cursor into chapter, span and comment model objects, groups
 * spans by position, and trims chapter wording for a toolbar title. Each create method reads
 * columns by name from the row the cursor already points at, so the caller must position the
 * cursor and keep it open during the call; none of them move or close it. All members are static,
 * and the private constructor keeps the class from being instantiated.
 */
package king.james.bible.android.db.book;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.Comment;

public class BookModelBuilder {

	public static final String CHAPTER_TEXT = "Chapter";
	private static final String INTRO_TEXT = "Intro";
	private static final String INTRODUCTION_TEXT = "Introduction";
	

	/**
	 * Creates a chapter from the current cursor row.
	 * 
	 * @param mCursor
	 *            Cursor
	 * @return CChapter
	 */
	public static CChapter createCchapter(final Cursor mCursor) {

		final CChapter mCchapter = new CChapter();

		mCchapter
		.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
		mCchapter.setParentId(mCursor.getInt(mCursor
				.getColumnIndex("parent_id")));
		mCchapter.setTitle(mCursor.getString(mCursor
				.getColumnIndex("title")));
		mCchapter
		.setShortTitle(mCursor.getString(mCursor
				.getColumnIndex("short_title")));
		mCchapter.setMode(mCursor.getInt(mCursor
				.getColumnIndex("mode")));
		mCchapter.setRank(mCursor.getInt(mCursor
				.getColumnIndex("rank")));

		return mCchapter;
	}

	/**
	 * Creates a book span from the current cursor row.
	 * 
	 * @param cursor
	 *            Cursor
	 * @return BookSpan
	 */
	public static BookSpan createBookSpan(final Cursor cursor) {

		final BookSpan mBookSpan = new BookSpan();

		mBookSpan.setId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		mBookSpan.setChapterId(cursor.getLong(cursor
				.getColumnIndex("chapter_id")));
		mBookSpan.setChapterRootId(cursor.getLong(cursor
				.getColumnIndex("chapter_root_id")));
		mBookSpan.setCommentId(cursor.getLong(cursor
				.getColumnIndex("comment_id")));
		mBookSpan.setPosition(cursor.getInt(cursor
				.getColumnIndex("position")));
		mBookSpan.setDate(cursor.getLong(cursor
				.getColumnIndex("date")));
		mBookSpan
		.setStartPosition(cursor.getInt(cursor
				.getColumnIndex("start_position")));
		mBookSpan.setEndPosition(cursor.getInt(cursor
				.getColumnIndex("end_position")));
		mBookSpan.setText(cursor.getString(cursor
				.getColumnIndex("text")));
		// The span type is stored as a string in the type_str column and mapped back to the enum
		// by BookSpanType.getEnum.
		mBookSpan.setBookSpanType(BookSpanType.getEnum(cursor
				.getString(cursor.getColumnIndex("type_str"))));

		return mBookSpan;
	}

	/**
	 * Creates a comment from the current cursor row.
	 * 
	 * @param cursor
	 *            Cursor
	 * @return Comment
	 */
	public static Comment createComment(final Cursor cursor) {

		final Comment mComment = new Comment();

		mComment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		mComment.setChapterId(cursor.getLong(cursor
				.getColumnIndex("chapter_id")));
		mComment.setTitle(cursor.getString(cursor
				.getColumnIndex("title")));
		mComment.setText(cursor.getString(cursor
				.getColumnIndex("text")));
		mComment.setRank(cursor.getInt(cursor
				.getColumnIndex("rank")));

		// Month, day and day part go through getIntValue rather than a direct read, so a row from
		// a query without the m, d or me columns still builds a Comment, with 0 in those fields.
		mComment.setMonth(getIntValue(cursor, "m"));
		mComment.setDay(getIntValue(cursor, "d"));
		mComment.setDayPart(getIntValue(cursor, "me"));

		return mComment;
	}

	public static String getToolbarTitle(String title) {
		// Every "Chapter" is stripped first, then "Introduction" becomes " Intro": "Chapter 5"
		// gives " 5" with its leading space kept, and "Introduction" gives " Intro". A null title
		// throws NullPointerException.
		return title.replace(CHAPTER_TEXT, "").replace(INTRODUCTION_TEXT, " "+ INTRO_TEXT);
	}
	
	// Returns 0 when the column is missing or unreadable
	private static int getIntValue(final Cursor cursor, final String columnName) {
		int result = 0;
		try {
			result = cursor.getInt(cursor.getColumnIndex(columnName));
		} catch (final Exception exception) {
		}
		return result;
	}

	public static Map<Integer, List<BookSpan>> createBookSpanPositionMap(
			List<BookSpan> bookSpans) {
		// Spans sharing a position go into one list in input order; spans at positions 3, 7, 3
		// give {3: [first, third], 7: [second]}. An empty input gives an empty map.
		final Map<Integer, List<BookSpan>> bookSpanPositionMap = new HashMap<>();
		for (final BookSpan mBookSpan : bookSpans) {
			if (bookSpanPositionMap.containsKey(mBookSpan.getPosition())) {
				bookSpanPositionMap.get(mBookSpan.getPosition()).add(mBookSpan);
			} else {
				final List<BookSpan> mList = new ArrayList<>();
				mList.add(mBookSpan);
				bookSpanPositionMap.put(mBookSpan.getPosition(), mList);
			}
		}
		return bookSpanPositionMap;
	}

	private BookModelBuilder() {
	}
}

package king.james.bible.android.db.book.search;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.CChapterFind;

public class SearchItemHelper {
	public final static String CHAPTER_MIN_SUB = "$ChapterMinSub";
	public final static String CHAPTER_MAX_SUB = "$ChapterMaxSub";

	/**
	 * Find the comments of the chapter range that match the search.
	 * 
	 * @param searchModel
	 *            Chapter range to search
	 * @param parameters
	 *            Search query
	 * @return CChapterFind
	 */
	public static CChapterFind find(final SearchModel searchModel, final SearchParameterModel parameters) {
		
		// Search text
		final CChapterFind valueChapter = searchModel.getValueChapter();
		
		// Update search query
		String query = parameters.getQuery().replace(CHAPTER_MIN_SUB, ""
				+ valueChapter.getMinSub())
				.replace(CHAPTER_MAX_SUB, ""
						+ valueChapter.getMaxSub());
		
		Cursor cursor = BibleDataBase.getInstance().getDb().rawQuery(query, null);
        
		// Search for articles, the text specified
		if (cursor != null) {
			
			final List<Integer> listSubChapter = new ArrayList<>();
			
			if (!cursor.isClosed() && cursor.moveToFirst()) {
				do {
					final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					listSubChapter.add(id);
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			// valueChapter is the model's own object, so the caller gets it back with the matching
			// comment ids set. If no cursor comes back, its chapters stay as they were.
			valueChapter.setChapters(listSubChapter);
		}
		
		return valueChapter;
	}
	
	/**
	 * Get parameters.
	 * 
	 * @param textSearch
	 *            Search text
	 * @param exactPhrase
	 *            boolean
	 * @param searchTitle
	 *            boolean
	 * @return SearchParameterModel
	 */
	public static SearchParameterModel getParameters(final String textSearch, final boolean exactPhrase,
			final boolean searchTitle) {
		// Double quotes are doubled because each word goes inside a double-quoted SQL literal. %
		// becomes \% so it matches itself, and an escape clause is added for such words.
		final String search = textSearch.replace("\"", "\"\"").replace("%",
				"\\%");
		
		String[] words;
		// Break down string into words
		if (exactPhrase) {
			words = new String[] {
					search.toLowerCase()
			};
		} else {
			// Splitting on single spaces leaves empty strings for repeated spaces. Those, and
			// one-character words, are dropped below.
			words = search.toLowerCase().split(" ");
		}
		
		final String field;
		// Field (title or text)
		if (searchTitle) {
			field = "title";
		} else {
			field = "text";
		}
		
		// Search parameters for articles
		String query = "SELECT _id FROM comments WHERE (";
		
		// Search text
		String escape;
		final List<String> usedWords = new ArrayList<>();
		for (int j = 0; j < words.length; j++) {
			// For example, "a 50% off" keeps "50\%" and "off", giving UPPER(text) LIKE "%50\%%"
			// escape '\' AND UPPER(text) LIKE "%off%".
			if ((words[j].length() > 1) && (!words[j].equals("\\%"))) {
				if (!usedWords.isEmpty()) {
					query += " AND ";
				}
				// Does the word contain an escaped "%"?
				escape = "";
				if (words[j].contains("\\%")) {
					escape = " escape '\\'";
				}
				usedWords.add(words[j]);
				query += " UPPER(" + field + ") LIKE \"%"
						+ words[j] + "%\"" + escape;
			}
		}
		
		// find fills the placeholders per task. Title search spans the whole range, while text
		// search matches only the min bound.
		if (searchTitle) {
			query += " ) AND  (chapter_id >= $ChapterMinSub AND chapter_id <= $ChapterMaxSub)";
		} else {
			query += " ) AND  chapter_id = $ChapterMinSub";
		}
		
		final String[] wordsSearch = new String[usedWords.size()];
		
		// usedWords holds only the words that were put in the query.
		return new SearchParameterModel(query, usedWords.toArray(wordsSearch));
	}
}

/*
 * Loads the root chapters (parent_id 0) chosen by a search mode and records for each the lowest
 * and highest _id among its direct children, the range later split into search jobs.
 */
package king.james.bible.android.db.book.search;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.CChapterFind;

public class SearchChaptersHelper {

	
	private SearchChaptersHelper() {
		
	}
	
	/**
	 * Get list of root chapters for the search mode.
	 * 
	 * @param mode
	 *            Search mode.
	 * @return List
	 */
	public static List<CChapterFind> getCChapterFindList(final int mode) {
		// Get Article List
		final List<CChapterFind> listChapters = new ArrayList<>();
		
		String where = "";
		// Mode 1 to 3 filters roots by their mode column, and a mode above 4 is taken as the _id
		// of one root; 0, 4 or a negative mode adds no filter, so all roots load. Mode 2 gives
		// "... WHERE parent_id = 0 AND mode = 2".
		if ((mode > 0) && (mode < 4)) {
			where = " AND mode = " + mode;
		}
		if (mode > 4) {
			where = " AND _id = " + mode;
		}
		
		String query = "SELECT _id,title FROM cchapters " + "WHERE parent_id = 0"
				+ where;
		Cursor cursor = BibleDataBase.getInstance().getDb().rawQuery(query, null);
		
		if (cursor != null) {
			if (!cursor.isClosed() && cursor.moveToFirst()) {
				do {
					final CChapterFind cchapter = new CChapterFind();
					cchapter.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					cchapter.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
					listChapters.add(cchapter);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		// Find first child items and last
		for (int i = 0; i < listChapters.size(); i++) {
			
			query = "SELECT min(_id),max(_id) FROM cchapters "
					+ "WHERE parent_id = ";
			cursor = BibleDataBase.getInstance().getDb().rawQuery(query + listChapters.get(i).getId(),
					null);
			
			// Min max
			int min = 0;
			int max = 0;
			
			
			if (cursor != null) {
				if (!cursor.isClosed() && cursor.moveToFirst()) {
					do {
						min = cursor.getInt(cursor
								.getColumnIndexOrThrow("min(_id)"));
						max = cursor.getInt(cursor
								.getColumnIndexOrThrow("max(_id)"));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			
			listChapters.get(i).setMinSub(min);
			listChapters.get(i).setMaxSub(max);						
			listChapters.get(i).setCount(0);
		}
		
		return listChapters;
	}
}

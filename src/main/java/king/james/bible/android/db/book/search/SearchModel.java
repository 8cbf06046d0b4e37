package king.james.bible.android.db.book.search;

import king.james.bible.android.model.CChapterFind;

/**
 * One search task: the chapter range to search and the index of its chapter in the list.
 */
public class SearchModel {

	private CChapterFind valueChapter;
	private int position;

	/**
	 * Both values are kept as given, with no check of the range or index.
	 */
	public SearchModel(final CChapterFind valueChapter, final int position) {
		this.valueChapter = valueChapter;
		this.position = position;
	}

	public CChapterFind getValueChapter() {
		return valueChapter;
	}

	public int getPosition() {
		return position;
	}
}

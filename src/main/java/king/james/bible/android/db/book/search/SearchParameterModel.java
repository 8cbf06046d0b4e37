package king.james.bible.android.db.book.search;

/**
 * A prepared search: the query (with the chapter range to fill in) and the words searched.
 */
public class SearchParameterModel {

	private String query;
	private String[] words;

	public SearchParameterModel(final String query, final String[] words) {
		this.query = query;
		this.words = words;
	}

	public String getQuery() {
		return query;
	}
}

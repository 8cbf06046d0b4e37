package king.james.bible.android.db.book.search;

/**
 * A prepared search: the query, with the chapter range to fill in.
 */
public class SearchParameterModel {

	private String query;

	/**
	 * The query is kept as given and set only here.
	 */
	public SearchParameterModel(final String query, final String[] words) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
}

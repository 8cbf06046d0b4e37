package king.james.bible.android.db.book.search;

/**
 * Progress of the search of one chapter: tasks done of all its tasks.
 */
public class SearchProgress {

	private int count;
	private int complete = 0;

	public SearchProgress(final int position, final int count) {
		this.count = count;
	}

	public synchronized void incrementComplete() {
		complete++;
	}

	public synchronized boolean isComplete() {
		// Uses >= rather than ==, so a count of zero or less is complete from the start.
		return complete >= count;
	}
}

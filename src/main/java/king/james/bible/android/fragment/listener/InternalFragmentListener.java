package king.james.bible.android.fragment.listener;

/**
 * Called by a contents page inside the contents screen when the user's choice is complete, so the
 * screen sends the result on to the activity.
 */
public interface InternalFragmentListener {

	/**
	 * The arguments are passed unchanged into a FragmentCallBackModel for the activity.
	 */
	public void finishedOK(int chapter, int subChapter, int position, int positionRank);

}

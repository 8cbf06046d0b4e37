/*
 * Runs a background search over a set of root chapters and reports progress through EventBus. The
 * public call cancels earlier work, stores the query settings and loads the root chapters through
 * SearchChaptersTask; that result, filtered to the selection, comes back into the private
 * overload, which splits each chapter into SearchModel jobs. Jobs run as SearchBookTask instances;
 * each completion starts the next job, adds its hits to a per-chapter cache and, once all jobs of
 * a chapter are done, posts an UpdateProgressEvent for it. The fields hold the state of one search
 * and are reset when a new one starts.
 */
package king.james.bible.android.db.book;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.james.bible.android.db.book.search.SearchItemHelper;
import king.james.bible.android.db.book.search.SearchModel;
import king.james.bible.android.db.book.search.SearchParameterModel;
import king.james.bible.android.db.book.search.SearchProgress;
import king.james.bible.android.event.UpdateListProgressEvent;
import king.james.bible.android.event.UpdateProgressEvent;
import king.james.bible.android.fragment.ChapterFindFragment;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.task.BaseTask;
import king.james.bible.android.task.SearchBookTask;
import king.james.bible.android.task.SearchChaptersTask;

public class FindAsyncHelper {

	/**
	 * With a limit of 1 only one task is started up front and each later one is started from
	 * complete, so jobs run one after another in list order.
	 */
	private static final int MAX_TASK_COUNT = 1;
	private int completeTaskCount = 0;
	private List<CChapterFind> listChapters;
	private Set<Long> selectedChapters;
	private int mode;
	/**
	 * Index of the next SearchModel to start; runTask advances it and complete compares it with
	 * searchModels.size().
	 */
	private int runTaskCount = 0;
	private List<SearchModel> searchModels;
	private List<SearchBookTask> mSearchBookTaskList;
	private Map<Integer, SearchProgress> searchProgressMap;
	private Map<Integer, CChapterFind> chapterFindMap;
	private SearchChaptersTask searchChaptersTask;
	private String textSearch;
	private boolean searchTitle;
	private boolean exactPhrase;
	private SearchParameterModel parameters;
	/**
	 * Passed into every posted event to tag it with the search call that produced it.
	 */
	private long unicId;

	
	public void stopChapterSearch() {
		cancelTask();
	}

	/**
	 * Leaves mSearchBookTaskList non-null and empty in both branches, which runTask needs before
	 * it can add a task.
	 */
	private void cancelTask() {
		if (searchChaptersTask != null) {
			searchChaptersTask.cancel(true);
			searchChaptersTask = null;
		}

		if (mSearchBookTaskList != null && !mSearchBookTaskList.isEmpty()) {
			for (final SearchBookTask mSearchBookTask : mSearchBookTaskList) {
				if (mSearchBookTask != null) {
					mSearchBookTask.cancel(true);
				}
			}
			mSearchBookTaskList.clear();
			mSearchBookTaskList = new ArrayList<>();
			System.gc();
		} else {
			mSearchBookTaskList = new ArrayList<>();
		}
	}

	public void getFindItemChapter(Set<Long> selectedChapters, int mode, String textSearch, boolean exactPhrase,
			boolean searchTitle, long unicId) {
		cancelTask();

		this.mode = mode;
		this.textSearch = textSearch;
		this.unicId = unicId;
		this.exactPhrase = exactPhrase;
		this.searchTitle = searchTitle;
		this.selectedChapters = selectedChapters;

		// Passing null makes the overload load the chapter list first instead of searching.
		getFindItemChapter(null);
	}

	private void getFindItemChapter(final List<CChapterFind> listChapters) {
		this.listChapters = listChapters;

		// Only a list not read yet is asked for; an empty one is searched as it is.
		if (this.listChapters == null) {
			searchChapters();
			return;
		}

		// Map of search progress by position
		searchProgressMap = new HashMap<>();

		// search parameters
		parameters = SearchItemHelper.getParameters(textSearch, exactPhrase, searchTitle);

		// Hit counts are reset and the list posted before any job runs, so the posted list starts
		// at zero for every chapter.
		for (final CChapterFind mCChapterFind : this.listChapters) {
			mCChapterFind.setCount(0);
		}
		// Update the list
		EventBus.getDefault().post(new UpdateListProgressEvent(this.listChapters, unicId));

		completeTaskCount = 0;
		searchModels = new ArrayList<>();
		for (int i = 0; i < this.listChapters.size(); i++) {
			// Determine the minimum and maximum range of split articles
			final int chapterMin = this.listChapters.get(i).getMinSub();
			final int chapterMax = this.listChapters.get(i).getMaxSub();    		

			final SearchProgress searchProgress = searchProgressMap.get(i);

			// Article text
			if (!searchTitle) {
				// Number of articles
				final int subCount = chapterMax - chapterMin;

				// Set progress
				if (searchProgress == null) {
					// One job per child id from min to max inclusive: with min 10 and max 13,
					// subCount is 3 and four jobs cover ids 10 to 13. A chapter without children
					// gets min and max 0 from SearchChaptersHelper and still gets one job, for id
					// 0.
					searchProgressMap.put(i, new SearchProgress(i, subCount + 1));
				}

				for (int z = 0; z <= subCount; z++) {
					final int min = chapterMin + z;
					// maxSub is set to min + 1, but the text query from
					// SearchItemHelper.getParameters reads only $ChapterMinSub, so each job
					// matches a single chapter_id.
					final int max = min + 1;

					// Find text in the article
					final CChapterFind valueChapter = new CChapterFind(this.listChapters.get(i));
					valueChapter.setMinSub(min);
					valueChapter.setMaxSub(max);
					final SearchModel searchModel = new SearchModel(valueChapter, i);
					searchModels.add(searchModel);
				}
			} else {				
				// Set progress
				if (searchProgress == null) {
					searchProgressMap.put(i, new SearchProgress(i, 1));
				}

				// Search text in the title
				final CChapterFind valueChapter = new CChapterFind(this.listChapters.get(i));
				// A title search makes one job per chapter, because its query bounds chapter_id by
				// both minimum and maximum, inclusive.
				valueChapter.setMinSub(chapterMin);
				valueChapter.setMaxSub(chapterMax);
				final SearchModel searchModel = new SearchModel(valueChapter, i);
				searchModels.add(searchModel);
			}         
		}

		// Start queue
		runTaskCount = 0;

		// Map of items in the category, filled when the task is completed
		chapterFindMap = new HashMap<>();				
		// An empty job list starts nothing, so no progress event is posted.
		final int startCount = (searchModels.size() > MAX_TASK_COUNT) ? MAX_TASK_COUNT : searchModels.size();				
		for (int j = 0; j < startCount; j++) {				
			runTask(searchModels.get(runTaskCount));
		}

	}
	
	private void searchChapters() {		
		// Search category
		searchChaptersTask = new SearchChaptersTask(null, mode,
				new BaseTask.OnCallbackHandler<List<CChapterFind>>() {

			@Override
			public void onSuccess(final List<CChapterFind> result) {

				getFindItemChapter(prepareListChapters(result));
			}


			@Override
			public void onError(final Exception exception) {

			}
		});
		searchChaptersTask.executeAsyncTask();
	}


	// Keeps only the selected chapters when a selection applies to the mode
	private List<CChapterFind> prepareListChapters(final List<CChapterFind> list) {
		
		// Filters only when mode is at most SearchMode.getMaxMod() and the selection holds at
		// least one id; otherwise the same list object is returned unchanged.
		if ((mode <= ChapterFindFragment.SearchMode.getMaxMod()) && 
				(selectedChapters != null) && (!selectedChapters.isEmpty())) {
			final List<CChapterFind> selectedList = new ArrayList<>();
			for (final CChapterFind chapterFind : list) {
				if (selectedChapters.contains(chapterFind.getId())) {
					selectedList.add(chapterFind);
				}
			}
			return selectedList;
		}
		return list;

	}

	private void runTask(final SearchModel searchModel) {

		final SearchBookTask mSearchBookTask = new SearchBookTask(null,
				searchModel, parameters,
				new SearchBookTask.OnCallbackHandler() {

			@Override
			public void onSuccess(final CChapterFind result) {
				complete(result, searchModel);
			}

			@Override
			public void onError(final Exception exception) {
				// A failed task counts as searched with no hits, so the queue goes on.
				complete(searchModel.getValueChapter(), searchModel);
			}
		});
		mSearchBookTask.executeAsyncTask();

		runTaskCount++;

		mSearchBookTaskList.add(mSearchBookTask);
	}

	/**
	 * Synchronized so two finishing tasks cannot interleave updates of runTaskCount, the progress
	 * map and the cache. The next job is started before this result is recorded, and any exception
	 * here is only logged.
	 */
	private synchronized void complete(final CChapterFind chapterFind, final SearchModel searchModel) {
		try {
			// Next task
			if (runTaskCount < searchModels.size()) {
				runTask(searchModels.get(runTaskCount));
			}

			// Update progress
			final SearchProgress searchProgress = searchProgressMap.get(searchModel.getPosition());
			searchProgress.incrementComplete();

			// Add to the map by category
			addToCache(searchModel.getPosition(), chapterFind);

			// Send Progress
			if (searchProgress.isComplete()) {

				completeTaskCount++;						

				// The first result of a chapter is the cached object later results were added to,
				// so the flag and the event carry the combined hits.
				chapterFindMap.get(searchModel.getPosition()).setCompleteSearch(true);

				final UpdateProgressEvent updateProgressEvent = new UpdateProgressEvent(searchModel.getPosition(), completeTaskCount,
						listChapters.size(), chapterFindMap.get(searchModel.getPosition()), unicId);
				EventBus.getDefault().post(updateProgressEvent);
				removeFromCache(searchModel.getPosition());
			}

		} catch (final Exception ex) {
			Log.e(ex.getMessage(), ex.getMessage(), ex);
		}
	}

	private void addToCache(final int position, final CChapterFind chapterFind) {
		// Add to cache
		if (!chapterFindMap.containsKey(position)) {
			// The first result for a position is stored as is; later ones are passed to add on
			// that stored object.
			chapterFindMap.put(position, chapterFind);
		} else {
			chapterFindMap.get(position).add(chapterFind);
		}
	}

	private void removeFromCache(final int position) {
		chapterFindMap.remove(position);
	}
	

}

/*
 * Lists the user's highlights and underlines, filtered by a chosen colour and the search text, and
 * lets the user jump to one or delete it. The list's adapter is built on a background thread; 200
 * ms later the UI thread attaches it and starts cursor loader id 2. Each colour tap or search
 * restarts that loader, and its cursor is swapped into the adapter. A tap resolves the row to a
 * chapter position, pops this fragment and reports the position to the listener. A swipe instead
 * opens the row's delete view.
 */
package king.james.bible.android.fragment.span;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import king.james.bible.android.R;
import king.james.bible.android.adapter.span.HighlightsItemAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.model.chapter.ChapterSubChapterCursorResult;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.view.listener.SwipeDetector;

public class HighlightsFragment extends BaseSpanFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    View.OnClickListener, AdapterView.OnItemClickListener {

  /**
   * Latest cursor from onLoadFinished. It is still null when mapViews first builds the adapter.
   */
  private Cursor cursor = null;

  private ListView highlightsList;

  private LinearLayout noEntries;

  private SwipeDetector swipeDetector;

  /**
   * Colour filter handed to each new loader: 0 means all, and 1 to 5 follow the radio buttons set
   * in onClick.
   */
  private Integer color = new Integer(0);

  public Integer getColor() {
    return color;
  }

  public void setColor(Integer color) {
    this.color = color;
  }

  @Override
  public int getRootViewId() {
    return preferences.isNightMode() ? R.layout.activity_highlights_n : R.layout.activity_highlights;
  }

  @Override
  protected void mapViews(final View root) {

    // ---show no entries---
    noEntries = (LinearLayout) root.findViewById(R.id.no_entries_highlights);

    // ---check highlights , underline
    RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.highlights_radio_group);

    RadioButton allRadioButton = (RadioButton) root.findViewById(R.id.highlights_radio_all);
    allRadioButton.setOnClickListener(this);
    // Checked at start to match the default colour 0.
    allRadioButton.setChecked(true);
    root.findViewById(R.id.highlights_radio_blue).setOnClickListener(this);
    root.findViewById(R.id.highlights_radio_yellow).setOnClickListener(this);
    root.findViewById(R.id.highlights_radio_red).setOnClickListener(this);
    root.findViewById(R.id.highlights_radio_green).setOnClickListener(this);
    root.findViewById(R.id.highlights_radio_uline).setOnClickListener(this);

    radioGroup.measure(0, 0);

    highlightsList = (ListView) root.findViewById(R.id.lv_highlights_result);

    highlightsList.setOnItemClickListener(this);
    highlightsList.setOnItemLongClickListener(this);

    // Created on the thread running mapViews, so the posted runnable runs on that thread, not on
    // the trigger thread.
    final Handler myHandler = new Handler();
    final Runnable myRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          // The runnable is posted only after the trigger thread has assigned the adapter, so the
          // adapter is set by now.
          highlightsList.setAdapter(adapter);
          // Reuses an existing loader with id 2 if there is one; otherwise onCreateLoader builds
          // one.
          getLoaderManager().initLoader(2, null, HighlightsFragment.this);
        } catch (Exception e) {
          Log.e("", e.getMessage(), e);
        }
      }
    };
    Thread triggerThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Built off the UI thread from the cursor field, which is usually null at this point.
        adapter = HighlightsItemAdapter.create(getActivity(), preferences.isNightMode(), cursor);
        myHandler.postDelayed(myRunnable, 200);
      }
    });
    triggerThread.start();

    swipeDetector = new SwipeDetector();
    // Lets onItemClick tell a swipe from a plain tap.
    highlightsList.setOnTouchListener(swipeDetector);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // Hidden again in onLoadFinished or onLoaderReset.
    DialogUtil.showProgressDialog(getActivity());
    switch (v.getId()) {
      case R.id.highlights_radio_all:
        color = 0;
        break;
      case R.id.highlights_radio_blue:
        color = 1;
        break;
      case R.id.highlights_radio_yellow:
        color = 2;
        break;
      case R.id.highlights_radio_red:
        color = 3;
        break;
      case R.id.highlights_radio_green:
        color = 4;
        break;
      case R.id.highlights_radio_uline:
        color = 5;
        break;
    }
    // Drops the old loader so the new one picks up the colour. For example, tapping red sets color
    // to 3 and the next query filters by 3. An id that matches no case keeps the old colour but
    // still reloads.
    getLoaderManager().restartLoader(2, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // No loader is made once the fragment has no activity.
    if (getActivity() == null) {
      return null;
    }
    DialogUtil.showProgressDialog(getActivity());
    // The loader keeps the search text and colour it was given, so a later change takes effect
    // only through restartLoader.
    return new HighlightsCursorLoader(getActivity(), getSearchText(), color);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
    this.cursor = cursor;
    // Runs the view updates on the UI thread and skips them if the activity is finishing.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!getActivity().isFinishing()) {
          // INVISIBLE hides the empty-state view but keeps its layout space.
          noEntries.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
          adapter.setSearchText(searchText);
          adapter.swapCursor(cursor);
          DialogUtil.hideProgressDialog();
        }
      }
    });
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // The loader closes its cursor, so the adapter lets go of it first.
    adapter.swapCursor(null);
    DialogUtil.hideProgressDialog();
  }

  @Override
  public void makeSearch() {
    // Rebuilds the loader with the current search text and colour.
    getLoaderManager().restartLoader(2, null, this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (swipeDetector.swipeDetected()) {
      showItemDeleteView(view);
    } else {
      RelativeLayout relativeLayout = (RelativeLayout) view;
      // The verse view is the third child of the row's first child, and its tag holds the
      // highlight's database id.
      View textView = ((RelativeLayout) relativeLayout.getChildAt(0)).getChildAt(2);

      Long tag = (Long) textView.getTag();
      if (tag != null) {
        ChapterSubChapterCursorResult res = bibleDB.getAllStuffById(tag);
        // The rank lookup takes subChapter + 1 and the position as text, but the callback below
        // gets position - 1. A stored position 5 gives 4 in the model.
        int positionRank = bibleDB.getRankByChapter(res.getChapter(), res.getSubChapter() + 1,
                String.valueOf(res.getPosition()));

        // The fragment is popped before the listener is told, so the host handles the result after
        // this screen has left.
        getFragmentManager().popBackStack();
        if(fragmentListener != null) {
          FragmentCallBackModel fragmentCallBackModel = new FragmentCallBackModel(res.getChapter(), res.getSubChapter(),
                  res.getPosition() - 1, positionRank);
          fragmentListener.onFragmentResultOk(fragmentCallBackModel);
        }
      } else {
        // A row without a tag just closes this screen.
        getFragmentManager().popBackStack();
      }
    }

  }

  @Override
  protected void removeItem(long id) {
    bibleDB.removeHighLight(id);
  }

  /**
   * Static, so the loader holds no reference to the fragment across its background work.
   */
  static class HighlightsCursorLoader extends CursorLoader {
    BibleDataBase db = BibleDataBase.getInstance();
    String searchText;
    Integer color;

    public HighlightsCursorLoader(Context context, String searchText, Integer color) {
      super(context);
      // Called once per loader, before loadInBackground runs any query.
      db.initColumSearchName();
      this.searchText = searchText;
      this.color = color;
    }

    @Override
    public Cursor loadInBackground() {
      Cursor cursor = db.getHighlightsCursor(searchText, color);
      try {
        // If moving the cursor throws IllegalStateException, it is closed, the query is run once
        // more and that second cursor is returned unchecked.
        cursor.moveToFirst();
      } catch (IllegalStateException e) {
        Log.e("", e.getMessage(), e);
        cursor.close();
        cursor = db.getHighlightsCursor(searchText, color);
      }
      return cursor;
    }
  }
}

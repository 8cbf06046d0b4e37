/*
 * Shows search hits as a full-window popup list and, when a hit is tapped, passes its location to
 * the fragment listener and then closes the popup. showPopupWindow inflates the day or night
 * layout and lets preparePopup build the PopupWindow and wire the back button. It then loads a
 * cursor of rows for the given ids through FindItemCursorLoader and binds it to the list adapter.
 * The lockEvents flag is shared by the back button and the list: once a hit is handled, both
 * ignore input for one second, after which the popup dismisses itself. On dismiss the adapter
 * releases its cursor, the cursor is closed and the caller's dismiss listener runs.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import king.james.bible.android.R;
import king.james.bible.android.adapter.SearchItemBookAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.listener.FragmentCallBackListener;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

public class ChapterFindResultPopup {
    /**
     * Set while a chosen hit is being opened. Both click handlers do nothing while it is true, so
     * a second tap or a back press cannot act before the delayed dismiss.
     */
    private boolean lockEvents = false;
    private Activity mActivity;
    private Map<Integer, String> mChapterNameMap;
    private FragmentCallBackListener mFragmentListener;
    private PopupWindow.OnDismissListener mOnDismissListener;
    private Preferences mPreferences;
    private PopupWindow mPopupWindow;
    private SearchItemBookAdapter searchAdapter;
    /**
     * Cursor of result rows. Item clicks read chapter_id and _id from it at the tapped position,
     * and the dismiss handler closes it.
     */
    private Cursor sCursor;
    private BibleDataBase bibleDB;

    /**
     * Restores the shared Preferences instance once here. showPopupWindow reads its night-mode
     * flag to pick the layout and the scroll colour. The dismiss listener is only called from the
     * popup's own dismiss handler.
     */
    public ChapterFindResultPopup(Activity activity, Map<Integer, String> chapterNameMap, FragmentCallBackListener fragmentListener, PopupWindow.OnDismissListener onDismissListener) {
        this.mActivity = activity;
        this.mChapterNameMap = chapterNameMap;
        this.mFragmentListener = fragmentListener;
        this.mPreferences = Preferences.getInstance();
        this.mPreferences.restore();
        this.bibleDB = BibleDataBase.getInstance();
        this.mOnDismissListener = onDismissListener;
    }

    /**
     * Builds the PopupWindow around the inflated layout and returns the centre of the default
     * display, which is half its width and half its height; for example, a 1080 by 1920 display
     * gives the point 540, 960. The window is made focusable, so it takes focus from the activity.
     */
    private Point preparePopup(View layout, String titleText) {
        Display display = this.mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        Point point = new Point();
        point.x = size.x / 2;
        point.y = size.y / 2;
        // The popup fills the window in both directions.
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.mPopupWindow = new PopupWindow(this.mActivity);
        this.mPopupWindow.setContentView(layout);
        this.mPopupWindow.setWidth(width);
        this.mPopupWindow.setHeight(height);
        this.mPopupWindow.setBackgroundDrawable(this.mActivity.getResources().getDrawable(R.drawable.transparent_box));
        this.mPopupWindow.setFocusable(true);
        ((TextView) layout.findViewById(R.id.title)).setText(titleText);
        layout.findViewById(R.id.search_page_back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ChapterFindResultPopup.this.lockEvents) {
                    ChapterFindResultPopup.this.dismiss();
                }
            }
        });
        return point;
    }

    /**
     * idParent, searchText, exactPhrase and searchTitle are not used to build the list; they are
     * carried into the FragmentCallBackModel that is sent when a hit is tapped.
     */
    public void showPopupWindow(List<Integer> idList, String titleText, long idParent, String searchText, boolean exactPhrase, boolean searchTitle) {
        LinearLayout viewGroup = (LinearLayout) this.mActivity.findViewById(R.id.popup_element);
        LayoutInflater layoutInflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, LayoutInflater attaches the new views to it and returns that root,
        // so layout is then popup_element itself; with a null root it is the inflated view.
        View layout = layoutInflater.inflate(this.mPreferences.isNightMode() ? R.layout.popup_search_n : R.layout.popup_search, viewGroup);
        final Point point = preparePopup(layout, titleText);
        ListView lvPopup = (ListView) layout.findViewById(R.id.lv_search_result);
        FindItemCursorLoader cursorLoader = new FindItemCursorLoader(this.mActivity, idList);
        // loadInBackground is called directly, so the database query runs on the calling thread
        // before the list is shown.
        this.sCursor = cursorLoader.loadInBackground();
        this.searchAdapter = SearchItemBookAdapter.create(this.mActivity, this.mChapterNameMap, this.sCursor);
        lvPopup.setAdapter(this.searchAdapter);
        BibleScrollBuilder.prepareScrollView(lvPopup, Preferences.getInstance().isNightMode() ? R.color.night_scroll_color : R.color.day_scroll_color, this.mActivity);
        lvPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // moveToPosition returns false for a position outside the cursor, so such a click
                // is ignored.
                if (!ChapterFindResultPopup.this.lockEvents && ChapterFindResultPopup.this.sCursor.moveToPosition(pos)) {
                    int subChapter = ChapterFindResultPopup.this.sCursor.getInt(ChapterFindResultPopup.this.sCursor.getColumnIndexOrThrow("chapter_id"));
                    int idRoot = ChapterFindResultPopup.this.sCursor.getInt(ChapterFindResultPopup.this.sCursor.getColumnIndexOrThrow("_id"));
                    // positionRank is always 0 here and goes into the model unchanged.
                    int positionRank = 0;
                    // Pops back-stack entries down to and including id 2 before the listener opens
                    // the result.
                    ChapterFindResultPopup.this.mActivity.getFragmentManager().popBackStackImmediate(2, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // The hit's _id is looked up in the database, and the returned int becomes the
                    // model's third argument, next to the parent id, chapter_id and rank 0.
                    int value = ChapterFindResultPopup.this.bibleDB.readCommentPosition(idRoot);
                    if (ChapterFindResultPopup.this.mFragmentListener != null) {
                        FragmentCallBackModel mFragmentCallBackModel = new FragmentCallBackModel(idParent, subChapter, value, positionRank);
                        mFragmentCallBackModel.setSearchText(searchText, exactPhrase, searchTitle);
                        ChapterFindResultPopup.this.mFragmentListener.onFragmentResultOk(mFragmentCallBackModel);
                    }
                    // Events stay locked for 1000 ms after the listener is called. The posted
                    // runnable then unlocks them and dismisses the popup, so the dismiss comes
                    // after the listener has handled the result.
                    ChapterFindResultPopup.this.lockEvents = true;
                    layout.postDelayed(new Runnable() {
                        public void run() {
                            ChapterFindResultPopup.this.lockEvents = false;
                            ChapterFindResultPopup.this.dismiss();
                        }
                    }, 1000);
                }
            }
        });
        // Both cursors of this popup are closed with it; the next show loads new ones.
        this.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                ChapterFindResultPopup.this.searchAdapter.changeCursor(null);
                ChapterFindResultPopup.this.sCursor.close();
                ChapterFindResultPopup.this.mOnDismissListener.onDismiss();
            }
        });
        // No gravity places the popup at the raw centre offset.
        this.mPopupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, point.x, point.y);
        this.sCursor = cursorLoader.loadInBackground();
        // This ProgressDialog is the helper class in this package, not android.app.ProgressDialog;
        // its hideProgressDialog removes the spinner without posting a cancel event.
        ProgressDialog.hideProgressDialog();
        ScreenUtil.hideKeyboard(this.mActivity);
    }

    /**
     * Returns false before the first showPopupWindow call, when no window exists yet.
     */
    public boolean isShowing() {
        return this.mPopupWindow == null ? false : this.mPopupWindow.isShowing();
    }

    /**
     * Does nothing before the first show. Otherwise the popup's dismiss listener releases the
     * cursor and notifies the caller.
     */
    public void dismiss() {
        if (this.mPopupWindow != null) {
            this.mPopupWindow.dismiss();
        }
    }

    /**
     * In this file the loader is never started through a LoaderManager. Only loadInBackground is
     * called, directly, to fetch the rows for idList from the shared database.
     */
    static class FindItemCursorLoader extends CursorLoader {
        private List<Integer> idList = new ArrayList<>();
        BibleDataBase db = BibleDataBase.getInstance();

        public FindItemCursorLoader(Context context, List<Integer> idList) {
            super(context);
            this.idList = idList;
        }

        public Cursor loadInBackground() {
            return this.db.getListItemSearch(this.idList);
        }
    }
}

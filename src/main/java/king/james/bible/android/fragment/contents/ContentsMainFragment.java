package king.james.bible.android.fragment.contents;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import king.james.bible.android.R;
import king.james.bible.android.fragment.contents.book.ContentsBookFragment;
import king.james.bible.android.fragment.listener.FragmentCallBackListener;
import king.james.bible.android.fragment.listener.InternalFragmentListener;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;

/**
 * The contents screen: a toolbar and the frame contents_page_frame_container, where the pages
 * follow each other on the activity's back stack (books, then chapters, then verses in BIBLE
 * mode), so the back button steps back one page. The chosen place goes to the activity.
 */
public class ContentsMainFragment extends Fragment implements View.OnClickListener, InternalFragmentListener {

    protected Preferences preferences;

    protected FragmentCallBackListener fragmentListener;

    /**
     * Toolbar of the Bible contents.
     */
    protected View actionbarContent;

    /**
     * Toolbar of the book contents.
     */
    protected View actionbarContentBook;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with a ClassCastException if the activity does not implement
        // FragmentCallBackListener.
        fragmentListener = (FragmentCallBackListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = Preferences.getInstance();
        // Restored before isNightMode and isBook are read, both here and in showFirstPage.
        preferences.restore();
        View root = inflater.inflate(preferences.isNightMode() ? R.layout.activity_contents_n
                : R.layout.activity_contents, container, false);
        actionbarContent = root.findViewById(R.id.actionbarContent);
        actionbarContentBook = root.findViewById(R.id.actionbarContentBook);
        // Only the toolbar the mode shows gets the back button listener.
        View toolbar = getToolbarView();
        // The toolbar returned by getToolbarView must hold contents_page_back_btn, or this line
        // throws a NullPointerException.
        toolbar.findViewById(R.id.contents_page_back_btn).setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a restore the pages come back by themselves.
        if (getFragmentManager().findFragmentById(R.id.contents_page_frame_container) == null) {
            showFirstPage();
        }
    }

    /**
     * The first page is not on the back stack: the back button on it closes the whole screen.
     */
    private void showFirstPage() {
        ContentsFragment firstPage = preferences.isBook() ? new ContentsBookFragment() : new ContentsFragment();
        Bundle bundle = new Bundle();
        ArrayList<String> values = getValues();
        // Only the first value is used. An empty list gives an empty title.
        bundle.putString("parameterTitle", values.isEmpty() ? "" : values.get(0));
        firstPage.setArguments(bundle);
        firstPage.setInternalListener(this);
        getFragmentManager().beginTransaction()
                .replace(R.id.contents_page_frame_container, firstPage,
                        preferences.isBook() ? ContentsBookFragment.TAG : ContentsFragment.TAG)
                .commit();
    }

    /**
     * The heading of the first page, in BIBLE mode "Books of the Bible".
     */
    protected ArrayList<String> getValues() {
        ArrayList<String> values = new ArrayList<>();
        values.add(getString(R.string.bible_books));
        return values;
    }

    /**
     * Shows the Bible toolbar, titled "Contents", and hides the book one.
     */
    protected View getToolbarView() {
        // Both toolbars are in the layout. An override that shows the book toolbar must hide this
        // one and return its own.
        actionbarContentBook.setVisibility(View.GONE);
        actionbarContent.setVisibility(View.VISIBLE);
        ((TextView) actionbarContent.findViewById(R.id.title_text)).setText(R.string.table_contents);
        return actionbarContent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contents_page_back_btn:
                ScreenUtil.hideKeyboard(getActivity());
                // This goes through the activity's back handling, so a later page is popped first
                // and the first page closes the screen.
                getActivity().onBackPressed();
                break;
        }
        // Runs for every click, including ids the switch does not handle.
        PowerManagerService.getInstance().start();
    }

    @Override
    public void finishedOK(int chapter, int subChapter, int position, int positionRank) {
        if (fragmentListener != null) {
            fragmentListener.onFragmentResultOk(new FragmentCallBackModel(chapter, subChapter, position,
                    positionRank));
        }
    }

    /**
     * The first page lives in this screen's frame but in the activity's fragment manager; it goes
     * when the screen is closed, or it would stay without its frame.
     */
    @Override
    public void onDestroyView() {
        // Only when this screen itself is being removed. When the view is destroyed for other
        // reasons the page is kept so it can come back.
        if (isRemoving()) {
            Fragment page = getFragmentManager().findFragmentById(R.id.contents_page_frame_container);
            if (page != null) {
                // onDestroyView can run after the state is saved, when commit() would throw
                // IllegalStateException.
                getFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
            }
        }
        super.onDestroyView();
    }
}

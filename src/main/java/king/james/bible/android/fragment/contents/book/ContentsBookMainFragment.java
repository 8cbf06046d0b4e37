/*
 * Host for the book table of contents: it sets up the book toolbar, handles its back button,
 * forwards a picked position to fragmentListener and rebuilds the third-level page after a
 * configuration change. The level pages are swapped inside contents_page_frame_container and are
 * found by their class or by their TAG. The second level reaches finishedOK through its internal
 * listener when an entry has exactly one comment.
 */
package king.james.bible.android.fragment.contents.book;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import king.james.bible.android.R;
import king.james.bible.android.fragment.contents.ContentsMainFragment;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.ScreenUtil;

public class ContentsBookMainFragment extends ContentsMainFragment {

    @Override
    protected ArrayList<String> getValues() {
        // Returns an empty list.
        return new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other id skips the switch but still reaches the
        // power service call below.
        switch (v.getId()) {
            case R.id.contents_page_back_btn:
                ScreenUtil.hideKeyboard(getActivity());
                Fragment mFragment = getFragmentManager().
                        findFragmentById(R.id.contents_page_frame_container);
                if (mFragment != null) {
                    // Exact class checks, so a subclass of either page is not removed here.
                    if (mFragment.getClass().
                            equals(ContentsBook3Fragment.class)) {
                        // The page is found again by its tag and removed in its own transaction
                        // before onBackPressed.
                        getFragmentManager().beginTransaction().remove(
                                getFragmentManager().
                                        findFragmentByTag(ContentsBook3Fragment.TAG)).
                                commit();
                    }
                    if (mFragment.getClass().
                            equals(ContentsBook2Fragment.class)) {
                        getFragmentManager().beginTransaction().remove(
                                getFragmentManager().
                                        findFragmentByTag(ContentsBook2Fragment.TAG)).
                                commit();
                    }
                }
                // Runs whether or not a page was removed, including when the container is empty.
                getActivity().onBackPressed();
                break;
        }
        // Runs after every click, not only the back button.
        PowerManagerService.getInstance().start();
    }

    @Override
    protected View getToolbarView() {
        TextView titleText = (TextView) actionbarContentBook
                .findViewById(R.id.title_text);
        titleText.setText(R.string.table_contents);
        // The plain contents toolbar is hidden and the book toolbar is shown and returned in its
        // place.
        actionbarContent.setVisibility(View.GONE);
        actionbarContentBook.setVisibility(View.VISIBLE);
        // Only night mode changes the background, back icon and title colour; in day mode they
        // keep their layout values.
        if (preferences.isNightMode()) {
            ((LinearLayout) actionbarContentBook
                    .findViewById(R.id.actionbarContentBook))
                    .setBackgroundResource(R.color.title_bar_color_n);
            ((ImageView) actionbarContentBook
                    .findViewById(R.id.contents_page_back_btn))
                    .setImageResource(R.drawable.back_sign);
            titleText.setTextColor(getActivity().getResources().getColor(
                    R.color.title_text));
        }
        return actionbarContentBook;
    }

    @Override
    public void finishedOK(int chapter, int subChapter, int position,
                           int positionRank) {
        if (fragmentListener != null) {
            FragmentCallBackModel mFragmentCallBackModel = new FragmentCallBackModel(
                    chapter, subChapter, position,
                    positionRank);
            mFragmentCallBackModel.setAnimShow(false);
            fragmentListener.onFragmentResultOk(
                    mFragmentCallBackModel);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an existing third-level page is rebuilt; other levels are left as they are.
        if (getFragmentManager().findFragmentByTag(
                ContentsBook3Fragment.TAG) != null) {
            ContentsBook3Fragment currentFragment = (ContentsBook3Fragment) getFragmentManager()
                    .findFragmentByTag(ContentsBook3Fragment.TAG);
            ContentsBook3Fragment newFragment = new ContentsBook3Fragment();
            Bundle bundle = new Bundle();
            // The sub-chapter, chapter and title are copied from the current page so the rebuilt
            // one lists the same comments.
            bundle.putInt("subChapter", currentFragment.getSubChapter());
            bundle.putInt("chapter", currentFragment.getChapter());
            bundle.putString("parameterTitle", currentFragment.getTitle());
            newFragment.setArguments(bundle);
            // Reusing the old page's internal listener keeps the rebuilt page reporting to the
            // same receiver.
            newFragment.setInternalListener(currentFragment
                    .getInternalFragmentListener());
            // The old instance's back stack entry is popped before the new one is put in with
            // the same tag and its own entry, so a later lookup by tag finds the rebuilt page and
            // the back button still steps back to the second level.
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction()
                    .replace(R.id.contents_page_frame_container,
                            newFragment, ContentsBook3Fragment.TAG)
                    .addToBackStack(null).commit();
        }
    }
}

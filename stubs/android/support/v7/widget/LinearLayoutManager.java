// Stand-in for the support library's LinearLayoutManager: the vertical layout of the RecyclerView
// stand-in, answering which row is at the top and scrolling a row to a given offset.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findFirstVisibleItemPosition() {
        return mRecyclerView == null ? -1 : mRecyclerView.firstVisiblePosition();
    }

    /**
     * Gives rows even off screen, unlike the library's attached-only lookup.
     */
    public View findViewByPosition(int position) {
        if (mRecyclerView == null || position < 0 || position >= mRecyclerView.childCount()) {
            return null;
        }
        return mRecyclerView.rowAt(position);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (mRecyclerView != null && position >= 0 && position < mRecyclerView.childCount()) {
            mRecyclerView.scrollTo(0, mRecyclerView.rowAt(position).getTop() - offset);
        }
    }
}

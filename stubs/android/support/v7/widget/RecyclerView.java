// Stand-in for the support library's RecyclerView: a small working vertical list. It scrolls its
// rows, creates and binds one holder per item, and rebinds them when the adapter is notified.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds every item at once into a vertical LinearLayout inside a ScrollView, with one holder per
 * item and no recycling, unlike the library, which creates holders only for rows near view.
 * notifyDataSetChanged recreates all holders, notifyItemChanged rebinds one in place, and the
 * layout manager does no layout, only reading rows through the back-reference that
 * setLayoutManager sets.
 */
public class RecyclerView extends ScrollView {

    private final LinearLayout mRows;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private Adapter mAdapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layoutManager.mRecyclerView = this;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        rebuild();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        mRows.removeAllViews();
        mHolders.clear();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ViewHolder holder = mAdapter.onCreateViewHolder(mRows, mAdapter.getItemViewType(i));
            holder.mPosition = i;
            mHolders.add(holder);
            mRows.addView(holder.itemView);
            mAdapter.onBindViewHolder(holder, i);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        if (position >= 0 && position < mHolders.size()) {
            mAdapter.onBindViewHolder(mHolders.get(position), position);
        }
    }

    int childCount() {
        return mHolders.size();
    }

    View rowAt(int position) {
        return mHolders.get(position).itemView;
    }

    /** The row at the top edge of the visible area, or -1 for an empty list. */
    int firstVisiblePosition() {
        int y = getScrollY();
        for (int i = 0; i < mHolders.size(); i++) {
            if (mHolders.get(i).itemView.getBottom() > y) {
                return i;
            }
        }
        return -1;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.rebind(position);
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        private int mPosition = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView mRecyclerView;
    }
}

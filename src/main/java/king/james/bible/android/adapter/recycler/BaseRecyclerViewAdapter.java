package king.james.bible.android.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter whose rows are BaseViewHolders: each holder maps its views once and is filled from the
 * model of its position. A click on a row reports the row position to the listener.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerViewAdapter(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Creates the holder; the click handling is added by onCreateViewHolder.
     */
    protected abstract BaseViewHolder doCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Must return the model type that the holders' updateView casts to.
     */
    public abstract Object getModel(int pos);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = doCreateViewHolder(parent, viewType);
        // BookPageFragment passes no listener; its rows then get no click handler.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows moved rows. It can be
                    // RecyclerView.NO_POSITION (-1) while a layout is pending, and the listener
                    // then gets -1.
                    mOnItemClickListener.onClick(holder.getAdapterPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.updateView(getModel(position));
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * mapViews runs inside this constructor, before the subclass's field initialisers, so a
         * subclass must not give an initial value to a field that mapViews sets.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);
            // Runs before the subclass constructor body, so mapViews can use only its argument.
            mapViews(itemView);
        }

        protected abstract void mapViews(View rootView);

        public abstract void updateView(Object model);
    }
}

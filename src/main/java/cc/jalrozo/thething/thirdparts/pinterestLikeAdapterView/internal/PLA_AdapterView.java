/*
 * A base view group for adapter-backed lists that keeps one item click listener and reads items
 * from whatever adapter a subclass holds. Subclasses own the adapter through getAdapter and
 * setAdapter. Clicks reach the listener only through performItemClick.
 */
package cc.jalrozo.thething.thirdparts.pinterestLikeAdapterView.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the pinterest-like (multi-column) list: a view group whose children come from an
 * adapter, with an item click listener.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Gets the list itself along with the view, position and id, so one listener can serve several
     * lists.
     */
    public interface OnItemClickListener {
        /**
         * @param parent   the list that was clicked
         * @param view     the item view that was clicked
         * @param position the item's adapter position
         * @param id       the item's adapter id
         */
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Null until set; setting null turns item clicks off again.
     */
    private OnItemClickListener mOnItemClickListener;

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Calls the item click listener; returns false if there is none. */
    public boolean performItemClick(View view, int position, long id) {
        // With no listener the click is reported as not handled, so a caller can fall back to
        // other handling.
        if (mOnItemClickListener == null) {
            return false;
        }
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /** The adapter's item at that position, or null without an adapter or for a bad position. */
    public Object getItemAtPosition(int position) {
        T adapter = getAdapter();
        // Positions are checked against the adapter's count before getItem is called. With 5
        // items, position 5 or -1 gives null rather than calling into the adapter.
        return (adapter == null || position < 0 || position >= adapter.getCount()) ? null : adapter.getItem(position);
    }
}

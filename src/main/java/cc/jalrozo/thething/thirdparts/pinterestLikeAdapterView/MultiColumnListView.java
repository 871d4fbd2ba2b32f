/*
 * Measures and places every adapter item in two equal-width columns. Each child is measured at the
 * column width with unbounded height and put below the current bottom of the column that
 * getNextColumn picks. onMeasure does all the placement and records each position's column and
 * top; onLayout only replays those records, so it depends on a measure having run first. Children
 * stay in adapter order, one per position, and mViewTypes tracks each child's view type so that
 * obtainView can hand the old view back to the adapter. The adapter's observer triggers a new
 * measure when data changes and drops all children when it is invalidated.
 */
package cc.jalrozo.thething.thirdparts.pinterestLikeAdapterView;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import cc.jalrozo.thething.thirdparts.pinterestLikeAdapterView.internal.PLA_AdapterView;

/**
 * A two-column list: items go in adapter order, each into the column that is then shortest (the
 * first two into the left and right column), android:dividerHeight apart. Every item is laid out:
 * the screen that uses it sizes it to its whole content inside a scroll view, so it does not
 * scroll by itself.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

    private static final int COLUMN_COUNT = 2;

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The existing children stay, so the next measure can pass each one back to getView as
            // a convert view.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Drops every child together with its recorded type, so no view built from the old
            // data is offered to the adapter again.
            removeAllViewsInLayout();
            mViewTypes.clear();
            requestLayout();
            invalidate();
        }
    };

    private final Column[] mColumns = new Column[COLUMN_COUNT];
    /**
     * The gap in pixels between items stacked in one column, or 0 when the attribute is not set.
     * No gap is added between the two columns.
     */
    private final int mDividerHeight;
    /** The view type each child was made for, by position. */
    private final List<Integer> mViewTypes = new ArrayList<Integer>();
    /** The column each position was put in by the last measure, and the item's top in it. */
    private final List<Column> mItemColumns = new ArrayList<Column>();
    /**
     * Offsets measured from the top padding; onLayout adds getPaddingTop to each one.
     */
    private final List<Integer> mItemTops = new ArrayList<Integer>();

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only one attribute is requested, so its value sits at index 0. recycle hands the
        // TypedArray back once the value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.dividerHeight});
        mDividerHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
        for (int i = 0; i < COLUMN_COUNT; i++) {
            mColumns[i] = new Column(i);
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from relaying out this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // The old adapter made these children, so they are removed instead of being offered to the
        // new adapter as convert views.
        removeAllViewsInLayout();
        mViewTypes.clear();
        requestLayout();
        invalidate();
    }

    public int getDividerHeight() {
        return mDividerHeight;
    }

    /**
     * The column for the item at position: the one it was put in by the last measure; otherwise,
     * filling downward (flow), the column of its own index for the first items and then the
     * shortest one. Items are only ever filled downward here, in adapter order.
     */
    public Column getNextColumn(boolean flow, int position) {
        // Inside onMeasure the list holds exactly the positions before this one, so this branch
        // only serves calls made after a measure has finished.
        if (position < mItemColumns.size()) {
            return mItemColumns.get(position);
        }
        if (position < COLUMN_COUNT) {
            return mColumns[position];
        }
        // Strict less-than keeps the left column on a tie. For example, with a divider of 10, item
        // 0 (300px) goes left with bottom 300, and item 1 (200px) goes right with bottom 200. Item
        // 2 then lands in the right column at top 210.
        Column shortest = mColumns[0];
        for (Column column : mColumns) {
            if (column.bottom < shortest.bottom) {
                shortest = column;
            }
        }
        return shortest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division drops the remainder. For example, 1001px with no padding gives two
        // 500px columns at left 0 and left 500, and the last pixel on the right stays empty.
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        for (Column column : mColumns) {
            column.left = getPaddingLeft() + column.index * columnWidth;
            // Column state is rebuilt on every measure, because placement depends on the current
            // heights of all items.
            column.bottom = 0;
            column.empty = true;
        }
        mItemColumns.clear();
        mItemTops.clear();

        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Children past the new count belong to items that no longer exist. Removing them along
        // with their types keeps child i and mViewTypes entry i paired with position i.
        if (getChildCount() > count) {
            removeViewsInLayout(count, getChildCount() - count);
            mViewTypes.subList(count, mViewTypes.size()).clear();
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
        for (int position = 0; position < count; position++) {
            View child = obtainView(position);
            // Exact column width and unbounded height, so each item reports its full natural
            // height.
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            Column column = getNextColumn(true, position);
            // The first item in a column sits at the column's top; each later item starts one
            // divider below the previous bottom.
            int top = column.empty ? 0 : column.bottom + mDividerHeight;
            mItemColumns.add(column);
            mItemTops.add(top);
            column.bottom = top + child.getMeasuredHeight();
            column.empty = false;
        }

        int contentHeight = 0;
        for (Column column : mColumns) {
            contentHeight = Math.max(contentHeight, column.bottom);
        }
        contentHeight += getPaddingTop() + getPaddingBottom();
        int height;
        // EXACTLY uses the given height, and AT_MOST uses the content height capped by the given
        // size. UNSPECIFIED, as inside a scroll view, gives the full content height, which lets
        // the scroll view reach every item.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(contentHeight, MeasureSpec.getSize(heightMeasureSpec));
                break;
            default:
                height = contentHeight;
                break;
        }
        setMeasuredDimension(width, height);
    }

    /** The view for position from the adapter, reusing the child made for it before if of the same type. */
    private View obtainView(final int position) {
        int type = mAdapter.getItemViewType(position);
        View old = null;
        // A child is reused only if one exists at this position and was made for the same view
        // type, so getView never receives a convert view built from a different layout.
        if (position < getChildCount() && mViewTypes.get(position) == type) {
            old = getChildAt(position);
        }
        View child = mAdapter.getView(position, old, this);
        // A new view from the adapter replaces the child at this position, and its type is stored
        // at the same index. A new position is appended, which keeps the order because positions
        // are obtained in increasing order.
        if (child != old) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            if (position < getChildCount()) {
                removeViewsInLayout(position, 1);
                mViewTypes.set(position, type);
            } else {
                mViewTypes.add(type);
            }
            addViewInLayout(child, position, params, true);
        }
        // A fresh listener on every obtain captures the current position, so a reused view reports
        // the item it shows now; the item id is read from the adapter at click time.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(v, position, mAdapter.getItemId(position));
            }
        });
        return child;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Using the smaller count guards a layout that has no matching measure records, for
        // example after setAdapter has removed the children but before the next measure.
        int count = Math.min(getChildCount(), mItemColumns.size());
        for (int position = 0; position < count; position++) {
            View child = getChildAt(position);
            Column column = mItemColumns.get(position);
            int top = getPaddingTop() + mItemTops.get(position);
            // The child is placed at its column's left edge with its measured size, so it spans
            // exactly one column width.
            child.layout(column.left, top, column.left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Applies to adapter views that come without their own params. The measure replaces the
        // width with the exact column width, and the height is measured unbounded.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * One column: where it starts (getColumnLeft) and, while items are being placed, how far down
     * it is filled.
     */
    public class Column {
        /**
         * index fixes the column's order from the left, and left is that column's start inside the
         * padding.
         */
        private final int index;
        private int left;
        /**
         * bottom excludes the top padding; empty tells the first item in a column to start at 0
         * with no divider above it.
         */
        private int bottom;
        private boolean empty;

        Column(int index) {
            this.index = index;
        }

        public int getColumnLeft() {
            return left;
        }
    }
}

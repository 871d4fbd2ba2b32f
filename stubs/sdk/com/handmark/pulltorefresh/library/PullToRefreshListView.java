/*
 * The class extends the base directly and has a single constructor. In the library,
 * PullToRefreshListView sits under PullToRefreshAdapterViewBase, which adds empty-view support and
 * more constructors.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small working replacement for the PullToRefresh library's list, because that library isn't
 * served here. It wraps a ListView (getRefreshableView, built from the same XML attributes) that
 * carries the refresh indicator as its one header view (collapsed while idle) and the pull-up
 * indicator as its one footer view. It also reports when the adapter's last item scrolls into
 * view (OnLastItemVisibleListener): once each time it comes into view, and again when the list
 * has grown while it is still in view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    // No initial values: createRefreshableView sets these inside the base constructor.
    private Indicator mHeader;
    private Indicator mFooter;
    private ListAdapter mAdapter;
    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;
    private int mReportedItemCount;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The XML id stays on this view, so findViewById finds the wrapper.
        listView.setId(android.R.id.list);
        mHeader = new Indicator(context);
        mFooter = new Indicator(context);
        listView.addHeaderView(mHeader, null, false);
        listView.addFooterView(mFooter, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                checkLastItemVisible(firstVisibleItem + visibleItemCount - 1);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** null stops the reports. */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /**
     * The report comes straight from onScroll, posted, as soon as the last item shows. The library
     * instead calls onLastItemVisible when scrolling comes to rest (idle state) with the last item
     * in view.
     */
    private void checkLastItemVisible(int lastVisiblePosition) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        boolean visible = count > 0 && lastVisiblePosition >= getRefreshableView().getHeaderViewsCount() + count - 1;
        boolean report = visible && (!mLastItemVisible || count != mReportedItemCount);
        mLastItemVisible = visible;
        if (report) {
            mReportedItemCount = count;
            // Posted, so the listener does not run inside the list's layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnLastItemVisibleListener != null) {
                        mOnLastItemVisibleListener.onLastItemVisible();
                    }
                }
            });
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int childCount = listView.getChildCount();
        return listView.getLastVisiblePosition() >= listView.getCount() - 1
                && (childCount == 0 || listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    @Override
    protected void onPull(boolean fromStart, int distance, boolean overThreshold) {
        Indicator indicator = fromStart ? mHeader : mFooter;
        indicator.show(distance, overThreshold ? "松开刷新" : (fromStart ? "下拉刷新" : "上拉加载更多"), false);
        if (!fromStart) {
            keepFooterInView();
        }
    }

    @Override
    protected void onRefreshing(boolean fromStart, int distance, boolean doScroll) {
        Indicator indicator = fromStart ? mHeader : mFooter;
        indicator.show(distance, "正在加载...", true);
        if (fromStart) {
            if (doScroll) {
                getRefreshableView().setSelection(0);
            }
        } else {
            keepFooterInView();
        }
    }

    @Override
    protected void onReset() {
        mHeader.show(0, "", false);
        mFooter.show(0, "", false);
    }

    private void keepFooterInView() {
        ListView listView = getRefreshableView();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * The indicator: a spinner and a line of text, as tall as it is pulled out (0 while idle).
     */
    private static class Indicator extends FrameLayout {

        private final ProgressBar progressBar;
        private final TextView textView;

        Indicator(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(View.GONE);
            content.addView(progressBar);
            textView = new TextView(context);
            textView.setPadding((int) (8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
            content.addView(textView);
            addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        void show(int height, String text, boolean busy) {
            textView.setText(text);
            progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params.height != height) {
                params.height = height;
                setLayoutParams(params);
            }
        }
    }
}

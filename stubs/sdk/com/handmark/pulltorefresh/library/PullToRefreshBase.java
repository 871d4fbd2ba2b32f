/*
 * The view pulls only vertically and never animates. The indicator follows the finger, snaps open
 * on refresh and snaps shut on reset. The library animates these moves with its own loading
 * layouts and also supports horizontal pulling.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A small working replacement for the PullToRefresh library's base view, because that library
 * isn't served here. It wraps a scrollable view (getRefreshableView) and turns a drag past its top
 * (and, in Mode.BOTH, past its end) into a refresh: when the drag is released far enough, or when
 * setRefreshing is called, it shows the refreshing indicator and calls the refresh listener; the
 * caller ends it with onRefreshComplete. Subclasses show the indicators.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** A drag moves the indicator by half its own distance. */
    private static final float FRICTION = 2.0f;

    /** How far the indicator must be pulled out before a release refreshes, in dp. */
    private static final int REFRESH_DISTANCE_DP = 60;

    /**
     * Only two of the library's modes exist here. The library's Mode also has DISABLED,
     * PULL_FROM_END and MANUAL_REFRESH_ONLY, so code that names those will not compile against
     * this stub.
     */
    public enum Mode {
        /** Only a pull past the top refreshes. */
        PULL_FROM_START,
        /** A pull past the top or past the end refreshes. */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        /** Called for a refresh from either end. */
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private int mTouchSlop;
    private int mRefreshDistance;
    private float mInitialY;
    private boolean mDragging;
    private boolean mDraggingFromStart;
    private int mPullDistance;

    /**
     * Only the XML constructor is declared here. The library also offers constructors that take a
     * Context alone or a Context with a Mode.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the wrapped view. It runs inside this class's constructor, so a subclass must not
     * give the fields it sets here an initial value (that would overwrite them afterwards).
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very top, so a further drag down is a pull. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end, so a further drag up is a pull. */
    protected abstract boolean isReadyForPullEnd();

    /** Shows the indicator at that end pulled out by distance px; overThreshold means a release refreshes. */
    protected abstract void onPull(boolean fromStart, int distance, boolean overThreshold);

    /** Shows the refreshing indicator at that end, distance px tall, scrolling to it if doScroll. */
    protected abstract void onRefreshing(boolean fromStart, int distance, boolean doScroll);

    /** Hides both indicators. */
    protected abstract void onReset();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Starts a refresh from the top as if it had been pulled: shows the indicator (scrolling to it
     * if doScroll) and calls the refresh listener. Nothing happens while a refresh is running.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!mRefreshing) {
            startRefreshing(true, doScroll);
        }
    }

    /** Ends the refresh and hides the indicator; nothing happens when no refresh is running. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            onReset();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    private void startRefreshing(boolean fromStart, boolean doScroll) {
        mRefreshing = true;
        onRefreshing(fromStart, mRefreshDistance, doScroll);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean isReadyForPull() {
        return isReadyForPullStart() || (mMode == Mode.BOTH && isReadyForPullEnd());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // During a refresh, touches pass through to the wrapped view, so it keeps scrolling. By
        // default the library intercepts and swallows them until onRefreshComplete.
        if (mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    float dy = event.getY() - mInitialY;
                    if (dy > mTouchSlop && isReadyForPullStart()) {
                        mDragging = true;
                        mDraggingFromStart = true;
                    } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
                        mDragging = true;
                        mDraggingFromStart = false;
                    }
                    if (mDragging) {
                        mInitialY = event.getY();
                        mPullDistance = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the wrapped view does not take the touch (e.g. an empty list).
                mInitialY = event.getY();
                mDragging = false;
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // The drag began on this view itself; onInterceptTouchEvent decides the same way.
                    return onInterceptTouchEvent(event) || isReadyForPull();
                }
                float distance = (event.getY() - mInitialY) / FRICTION;
                mPullDistance = Math.max(0, (int) (mDraggingFromStart ? distance : -distance));
                onPull(mDraggingFromStart, mPullDistance, mPullDistance >= mRefreshDistance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                if (event.getAction() == MotionEvent.ACTION_UP && mPullDistance >= mRefreshDistance) {
                    startRefreshing(mDraggingFromStart, false);
                } else {
                    onReset();
                }
                return true;
            default:
                return false;
        }
    }
}

/*
 * Extends ScrollView to pass its vertical scroll position to a single listener.
 */
package cc.jalrozo.thething.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its vertical scroll position to a Callback.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * One listener at a time: setting another replaces it, and null stops the reports.
	 */
	private Callback callback;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first so ScrollView's own handling finishes before the callback reacts.
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the new top offset is passed; the horizontal and previous values are dropped.
		if (callback != null)
			callback.onScrollChanged(t);
	}

	public interface Callback {
		void onScrollChanged(int scrollY);
	}
}

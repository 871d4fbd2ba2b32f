/*
 * Shows one dot per page in a horizontal row and highlights the dot of the current page.
 * setNumberOfPage rebuilds every dot in the normal state, so setCurrent must be called after it
 * for any dot to be highlighted again.
 */
package cc.jalrozo.thething.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PageController extends LinearLayout {
	private Context mContext;
	private int pageSize;
	private int currentPage;
	private List<ImageView> indicators;

	public PageController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PageController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageController(Context context) {
		super(context);
		init(context);
	}

	/**
	 * pageSize is still 0 here, so no dots exist and setCurrent(0) changes nothing until
	 * setNumberOfPage is called.
	 */
	private void init(Context context) {
		this.mContext = context;
		indicators = new ArrayList<ImageView>();
		currentPage = 0;
		drawIndicator();
		setCurrent(0);
	}

	private void drawIndicator() {
		removeAllViews();
		indicators.clear();
		if (pageSize > 0) {
			for (int i = 0; i < pageSize; i++) {
				indicators.add(createIndicator());
			}
		}
	}

	/**
	 * Each dot is added to this layout as soon as it is made, with a 5 dp margin on every side
	 * passed through ScreenUtil.dip2px.
	 */
	private ImageView createIndicator() {
		ImageView iv = new ImageView(mContext);
		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.setMargins(ScreenUtil.dip2px(5), ScreenUtil.dip2px(5), ScreenUtil.dip2px(5),
				ScreenUtil.dip2px(5));
		iv.setLayoutParams(lParams);
		iv.setBackgroundResource(R.drawable.emo_indicator_normal);
		this.addView(iv);
		return iv;
	}

	public void setNumberOfPage(int size) {
		pageSize = size;
		drawIndicator();
	}

	public void setCurrent(int current) {
		currentPage = current;
		refreshIndicators();
	}

	/**
	 * Resets all dots to normal, then focuses one. An index at or past the count is ignored: with
	 * 3 dots, setCurrent(3) leaves the old highlight in place. A negative index passes the check
	 * and makes get throw.
	 */
	private void refreshIndicators() {
		if (indicators.size() > currentPage) {
			for (ImageView iv : indicators) {
				iv.setBackgroundResource(R.drawable.emo_indicator_normal);
			}
			indicators.get(currentPage).setBackgroundResource(R.drawable.emo_indicator_focus);
		}
	}
}

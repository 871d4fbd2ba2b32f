/*
 * Builds a title bar from an inflated layout with left, middle and right slots, filled by default
 * with a back image, a text title and an empty right slot. The set...View methods swap slot
 * contents, setTitle changes the default title text, and restoreTitleView rebuilds all three
 * defaults. Tapping the left slot calls onBackPressed on the hosting context.
 */
package cc.jalrozo.thething.app.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;

public class NavigationBar extends RelativeLayout {
	private Context mContext;
	private TextView titleView;
	private ImageView backImage;
	private LinearLayout leftItem,rightItem,middleItem;
	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NavigationBar(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context) {
		this.mContext = context;
		// Inflated without a parent, then attached to this bar by addView at the end of init.
		View v = LayoutInflater.from(mContext).inflate(R.layout.widget_navigation_bar, null);
		leftItem = (LinearLayout) v.findViewById(R.id.left_item);
		rightItem = (LinearLayout) v.findViewById(R.id.right_item);
		middleItem = (LinearLayout) v.findViewById(R.id.middle_item);
		setupDefaultItem();
		// Set after setupDefaultItem because that method clears this listener. The cast fails on
		// click if the bar was created with a context that is not an Activity.
		leftItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).onBackPressed();
			}
		});
		addView(v);
	}

	private void setupDefaultItem() {
		titleView = new TTTextView(mContext);
		titleView.setTextColor(mContext.getResources().getColor(R.color.color_4c4c4c));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.custom_home_title_font_size));
		
		middleItem.removeAllViews();
		middleItem.addView(titleView);
		middleItem.setOnClickListener(null);
		
		backImage = new ImageView(mContext);
		backImage.setBackgroundResource(R.drawable.navigation_back_bg);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		
		backImage.setLayoutParams(lParams);
		leftItem.removeAllViews();
		leftItem.addView(backImage);
		leftItem.setOnClickListener(null);
		
		rightItem.removeAllViews();
		rightItem.setOnClickListener(null);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * A non-null view replaces the back image and keeps whatever listener the left slot already
	 * has. Null empties the slot and removes that listener.
	 */
	public void setBackView(View backView) {
		leftItem.removeAllViews();
		if (backView != null) {
			leftItem.addView(backView);
		} else {
			leftItem.setOnClickListener(null);
			backImage.setOnClickListener(null);
		}
	}

	/**
	 * With null the middle slot stays empty, and setTitle then updates a title view that is no
	 * longer shown.
	 */
	public void setTitleView(View TitleView) {
		middleItem.removeAllViews();
		if (TitleView != null) {
			middleItem.addView(TitleView);
		}
	}

	public void setRightView(View rightView) {
		rightItem.removeAllViews();
		if (rightView != null) {
			rightItem.addView(rightView);
		} else {
			rightItem.setOnClickListener(null);
		}
	}

	/**
	 * Creates a new title view, so earlier title text is lost. It also resets the left and right
	 * slots, which clears the left slot's back listener.
	 */
	public void restoreTitleView() {
		middleItem.removeAllViews();
		setupDefaultItem();
	}
}

/*
 * Replaces the TextView's typeface with one of FontManager's two custom faces after construction
 * has applied the XML attributes, picking the bold face when the inherited typeface is bold.
 */
package cc.jalrozo.thething.app.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.jalrozo.thething.app.common.utils.FontManager;

/**
 * TextView in the app's font from FontManager: the bold face when the text style is bold, the
 * regular face otherwise.
 */
public class TTTextView extends TextView {

	public TTTextView(Context context) {
		super(context);
		init(context);
	}

	public TTTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TTTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		FontManager fontManager = FontManager.getManager(context);
		// This is read after super() so it already reflects any textStyle from the attributes. A
		// view built in code may have no typeface yet, and that case falls to the regular face.
		Typeface current = getTypeface();
		if (current != null && current.isBold()) {
			setTypeface(fontManager.getCustomFontBoldTypeface());
		} else {
			setTypeface(fontManager.getCustomFontTypeface());
		}
	}
}

/*
 * Rewrites plain text in setText before display. Emoji entities become characters, newlines become
 * <br>, the HTML is parsed into spans, and the parsed links are then pointed at user pages by
 * their position. Spanned input passes through untouched, so it keeps its own spans and setUids
 * has no effect on it.
 */
package cc.jalrozo.thething.app.common.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import cc.jalrozo.thething.app.common.utils.EmojiHelper;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Text view for comment and message text. Plain text given to setText is read as HTML: the emoji
 * that the emotion panel inserts as EmojiHelper entities ("&#128512;") show as emoji, line breaks
 * are kept, and markup in the string templates applies. After setUids, the i-th link (<a>) in the
 * text opens the home page of user uids[i]; the caller sets LinkMovementMethod for the taps.
 */
public class EmotionTextView extends TTTextView {

	/**
	 * Index i belongs to the i-th link in text order. Null leaves links as parsed.
	 */
	private long[] uids;

	public EmotionTextView(Context context) {
		super(context);
	}

	public EmotionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmotionTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes effect on the next setText.
	 */
	public void setUids(long[] uids) {
		this.uids = uids;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null && !(text instanceof Spanned)) {
			// Emoji are replaced before parsing. Newlines become <br> because Html.fromHtml folds
			// raw line breaks into spaces.
			String html = replaceEmotions(text.toString()).replace("\n", "<br>");
			text = linkUids(new SpannableStringBuilder(Html.fromHtml(html)));
			type = BufferType.SPANNABLE;
		}
		super.setText(text, type);
	}

	/**
	 * Each EmojiHelper entity becomes the emoji character itself.
	 */
	private static String replaceEmotions(String text) {
		// A quick test that skips the scan when no entity is present.
		if (text.indexOf("&#") < 0)
			return text;
		List<String> emotions = EmojiHelper.allEmotions();
		for (String emotion : emotions) {
			if (text.contains(emotion)) {
				// Reads the decimal between the leading two characters and the trailing one, so
				// "&#65;" gives 65. Character.toChars gives a surrogate pair for code points above
				// 0xFFFF.
				int code = Integer.parseInt(emotion.substring(2, emotion.length() - 1));
				text = text.replace(emotion, new String(Character.toChars(code)));
			}
		}
		return text;
	}

	private SpannableStringBuilder linkUids(final SpannableStringBuilder builder) {
		if (uids == null)
			return builder;
		URLSpan[] links = builder.getSpans(0, builder.length(), URLSpan.class);
		// getSpans promises no order, so links are sorted by their start to match uids by
		// position.
		Arrays.sort(links, new Comparator<URLSpan>() {
			@Override
			public int compare(URLSpan lhs, URLSpan rhs) {
				return builder.getSpanStart(lhs) - builder.getSpanStart(rhs);
			}
		});
		// Links beyond the uids keep their URL; uids beyond the links are ignored.
		for (int i = 0; i < links.length && i < uids.length; i++) {
			// Captured for each link, so each span opens its own user.
			final long uid = uids[i];
			int start = builder.getSpanStart(links[i]);
			int end = builder.getSpanEnd(links[i]);
			// The URLSpan is removed so a tap runs only the new span.
			builder.removeSpan(links[i]);
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(getContext(), PersonalHomeActivity.class);
					intent.putExtra("data", uid);
					getContext().startActivity(intent);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}

/*
 * Draws the ImageView content through a clip path that is rebuilt on every onDraw from the current
 * size and padding, then strokes a border along the same path. Corner radii and border settings
 * come from XML attributes or setCornerRadius. Changing radii through setCornerRadius triggers a
 * redraw that picks up the new values.
 */
package cc.jalrozo.thething.app.common.widget.roundedImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.jalrozo.thething.app.R;

/**
 * ImageView with rounded corners. The image is drawn as ImageView draws it (scale type, padding)
 * and clipped to a rounded rectangle inside the padding, or to an oval when riv_oval is set. A
 * border of riv_border_width in riv_border_color is drawn along the edge. Radii are kept per corner,
 * indexed by Corner.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Indexed by the Corner constants. Each value is used as both the x and the y radius of its
	 * corner, in px.
	 */
	private final float[] cornerRadii = new float[4];
	private float borderWidth = 0;
	private int borderColor = Color.BLACK;
	private boolean isOval = false;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Built in code, the view keeps the field defaults: square corners, no border, not oval.
	 */
	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		// This is the shared fallback, and a per-corner attribute that is set overrides it for
		// that corner alone. For example, riv_corner_radius 8px with riv_corner_radius_top_left 0
		// gives a top-left radius of 0 and 8 on the other three corners.
		float radius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius, 0);
		cornerRadii[Corner.TOP_LEFT] = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius_top_left, (int) radius);
		cornerRadii[Corner.TOP_RIGHT] = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius_top_right, (int) radius);
		cornerRadii[Corner.BOTTOM_RIGHT] = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius_bottom_right, (int) radius);
		cornerRadii[Corner.BOTTOM_LEFT] = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius_bottom_left, (int) radius);
		borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, 0);
		borderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
		isOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		// All attributes have been copied into fields above, so the TypedArray is no longer read
		// after this.
		a.recycle();
	}

	/**
	 * The same radius, in px, for all four corners.
	 */
	public void setCornerRadius(float radius) {
		cornerRadii[Corner.TOP_LEFT] = radius;
		cornerRadii[Corner.TOP_RIGHT] = radius;
		cornerRadii[Corner.BOTTOM_RIGHT] = radius;
		cornerRadii[Corner.BOTTOM_LEFT] = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on each draw so that a resize or a padding change moves the clip with it.
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		clipPath.reset();
		if (isOval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			// addRoundRect takes eight values, an x and a y radius per corner, clockwise from
			// top-left, which is the Corner order used here.
			clipPath.addRoundRect(rect, new float[]{
					cornerRadii[Corner.TOP_LEFT], cornerRadii[Corner.TOP_LEFT],
					cornerRadii[Corner.TOP_RIGHT], cornerRadii[Corner.TOP_RIGHT],
					cornerRadii[Corner.BOTTOM_RIGHT], cornerRadii[Corner.BOTTOM_RIGHT],
					cornerRadii[Corner.BOTTOM_LEFT], cornerRadii[Corner.BOTTOM_LEFT]}, Path.Direction.CW);
		}
		// The clip is meant only for the image; restoring it lets the border section set up its
		// own clip.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);

		// A width of 0, the default, skips the border entirely.
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(borderColor);
			// The stroke is centred on the path and clipped to it, so twice the width leaves a
			// border of borderWidth inside the shape.
			borderPaint.setStrokeWidth(borderWidth * 2);
			saveCount = canvas.save();
			canvas.clipPath(clipPath);
			canvas.drawPath(clipPath, borderPaint);
			canvas.restoreToCount(saveCount);
		}
	}
}

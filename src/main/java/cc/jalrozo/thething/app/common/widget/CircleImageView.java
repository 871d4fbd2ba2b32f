/*
 * Replaces ImageView's drawing with a circle filled by a shader made from the drawable's bitmap;
 * the scale type is not used. Attributes are read once in the constructor. Each onDraw works out
 * the circle from the current size and padding, rebuilds the shader, then draws the image disc and
 * after it the ring.
 */
package cc.jalrozo.thething.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.jalrozo.thething.app.R;

/**
 * ImageView that shows its image cropped to a centred circle, with an optional ring of
 * border_width in border_color (attributes of R.styleable.CircleImageView). The background, if any,
 * is drawn as usual behind it.
 */
public class CircleImageView extends ImageView {

	/**
	 * In pixels, from border_width. 0 means no ring is drawn.
	 */
	private int borderWidth = 0;
	private int borderColor = Color.BLACK;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused across draws and reset before each use, so earlier transforms don't pile up.
	 */
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		// A view created in code keeps the default 0 border and black colour.
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			// With no drawable, or one without a size, plain ImageView drawing is used.
			super.onDraw(canvas);
			return;
		}

		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The shorter padded side sets the diameter. A 200x120 box with no padding gets a circle
		// of diameter 120.
		float diameter = Math.min(availableWidth, availableHeight);
		if (diameter <= 0)
			return;
		float cx = getPaddingLeft() + availableWidth / 2f;
		float cy = getPaddingTop() + availableHeight / 2f;

		// Scale the bitmap so its shorter side fills the circle, and centre it.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		// Example: a 300x200 bitmap into diameter 100 scales by 0.5 to 150x100. It is then shifted
		// by 75 and 50 back from the centre, so the overflow is cut evenly on both sides.
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP only matters past the bitmap's edges. The circle never reaches them, because the
		// shorter side spans the whole diameter.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);

		float radius = diameter / 2f;
		// The image disc is shrunk by the full border width, so the ring covers the band outside
		// it.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// A stroke is centred on its path, so subtracting half the width puts the ring's outer
			// edge on the circle's edge. Diameter 100 with width 4 gives an image radius of 46 and
			// a ring from 46 to 50.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	/**
	 * The drawable as a bitmap: a BitmapDrawable's own, any other drawn into a new one.
	 */
	private static Bitmap getBitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0)
			return null;
		// Other drawables, such as colours or shapes, are drawn into a new bitmap at their
		// intrinsic size on every draw. ARGB_8888 keeps their transparency.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}

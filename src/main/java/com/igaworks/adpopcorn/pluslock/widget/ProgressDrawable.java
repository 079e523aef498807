/*
 * Draws one of two things, fixed by which constructor ran. A null bitmap field selects the
 * progress ring in draw; a non-null one selects the shaped bitmap. The ring's sweep is read from
 * getLevel on every draw, so onLevelChange only has to invalidate. The bitmap path builds a fresh
 * shader and matrix from the current bounds and scale type on each draw. It then strokes an
 * optional border with a second paint whose colour follows the drawable state. Every setter
 * invalidates so the next draw uses the new value.
 */
package com.igaworks.adpopcorn.pluslock.widget;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

/**
 * Two drawables in one. Made with no bitmap it is a ring that a ProgressBar fills by its level
 * (0 to 10000, clockwise from the top). Made from a bitmap it draws the bitmap with rounded
 * corners or as an oval, with an optional border, for RoundedImageView.
 */
public class ProgressDrawable extends Drawable {
	/**
	 * Main paint for both modes: the ring stroke with its sweep gradient, or the bitmap fill with
	 * its BitmapShader.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Used only on the bitmap path, for the border stroked over the image.
	 */
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// ring
	private int[] colors = { Color.WHITE, Color.WHITE };
	/**
	 * Ring thickness in pixels; draw shrinks the ring's square by this so the centred stroke stays
	 * inside the bounds.
	 */
	private float strokeWidth = 6f;

	// rounded bitmap
	private final Bitmap bitmap;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	/**
	 * Ignored when oval is set.
	 */
	private float cornerRadius;
	/**
	 * Besides the border stroke, the image shape is inset by half of this value, even when no
	 * border is drawn.
	 */
	private float borderWidth;
	private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
	private boolean oval;
	/**
	 * Passed to the BitmapShader; they decide what is painted where the shape reaches past the
	 * scaled bitmap.
	 */
	private Shader.TileMode tileModeX = Shader.TileMode.CLAMP;
	private Shader.TileMode tileModeY = Shader.TileMode.CLAMP;

	public ProgressDrawable() {
		this.bitmap = null;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Private so that fromBitmap, which turns null into null, is the only way in, keeping bitmap
	 * non-null on this path.
	 */
	private ProgressDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public static ProgressDrawable fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new ProgressDrawable(bitmap);
	}

	/**
	 * A bitmap-backed copy of drawable; layers are converted one by one, and a drawable with no
	 * size of its own (a colour) stays as it is.
	 */
	public static Drawable fromDrawable(Drawable drawable) {
		if (drawable == null || drawable instanceof ProgressDrawable) {
			return drawable;
		}
		if (drawable instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) drawable;
			for (int i = 0; i < layers.getNumberOfLayers(); i++) {
				// Replaces each layer in place, recursing into nested layer lists; the same
				// LayerDrawable object is returned.
				layers.setDrawable(i, fromDrawable(layers.getDrawable(i)));
			}
			return layers;
		}
		if (drawable instanceof BitmapDrawable) {
			return fromBitmap(((BitmapDrawable) drawable).getBitmap());
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return drawable;
		}
		// Renders the drawable once at its intrinsic size; setBounds is needed because a drawable
		// paints within its bounds, and those bounds stay changed afterwards.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return fromBitmap(bitmap);
	}

	/**
	 * draw passes null positions, so these colours are spread evenly around the gradient.
	 */
	public void setColors(int[] colors) {
		this.colors = colors;
		invalidateSelf();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidateSelf();
	}

	/** Null counts as FIT_CENTER. */
	public ProgressDrawable setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType == null ? ImageView.ScaleType.FIT_CENTER : scaleType;
		invalidateSelf();
		return this;
	}

	public ProgressDrawable setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		invalidateSelf();
		return this;
	}

	public ProgressDrawable setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		invalidateSelf();
		return this;
	}

	public ProgressDrawable setBorderColor(ColorStateList borderColor) {
		this.borderColor = borderColor == null ? ColorStateList.valueOf(Color.TRANSPARENT) : borderColor;
		invalidateSelf();
		return this;
	}

	public ProgressDrawable setOval(boolean oval) {
		this.oval = oval;
		invalidateSelf();
		return this;
	}

	public ProgressDrawable setTileModeX(Shader.TileMode tileModeX) {
		this.tileModeX = tileModeX;
		invalidateSelf();
		return this;
	}

	public ProgressDrawable setTileModeY(Shader.TileMode tileModeY) {
		this.tileModeY = tileModeY;
		invalidateSelf();
		return this;
	}

	/**
	 * Returning true tells the framework the level change altered what is drawn.
	 */
	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		return true;
	}

	/**
	 * Only the bitmap path's border reacts to state, so a ring is never stateful.
	 */
	@Override
	public boolean isStateful() {
		return bitmap != null && borderColor.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		invalidateSelf();
		return isStateful();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (bitmap == null) {
			// Example: bounds of 100x80 with stroke 6 give a square of side 74 centred in the
			// bounds, so half the stroke falls on each side of the path.
			float size = Math.min(bounds.width(), bounds.height()) - strokeWidth;
			RectF ring = new RectF(bounds.exactCenterX() - size / 2, bounds.exactCenterY() - size / 2,
					bounds.exactCenterX() + size / 2, bounds.exactCenterY() + size / 2);
			paint.setStrokeWidth(strokeWidth);
			paint.setShader(new SweepGradient(ring.centerX(), ring.centerY(), colors, null));
			// Starts at -90 degrees (the top) and sweeps in proportion to level: level 2500 gives
			// 90 degrees, 10000 a full circle.
			canvas.drawArc(ring, -90, 360f * getLevel() / 10000f, false, paint);
			return;
		}
		RectF rect = new RectF(bounds);
		Matrix matrix = new Matrix();
		float scaleX = rect.width() / bitmap.getWidth();
		float scaleY = rect.height() / bitmap.getHeight();
		// CENTER_CROP takes the larger factor so the bitmap covers the bounds, then centres it.
		// Example: a 200x100 bitmap in 100x100 bounds gives factors 0.5 and 1, scale 1, and a
		// shift of 50 to the left.
		if (scaleType == ImageView.ScaleType.CENTER_CROP) {
			float scale = Math.max(scaleX, scaleY);
			matrix.setScale(scale, scale);
			matrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2, rect.centerY() - bitmap.getHeight() * scale / 2);
		} else if (scaleType == ImageView.ScaleType.FIT_XY) {
			matrix.setScale(scaleX, scaleY);
			matrix.postTranslate(rect.left, rect.top);
		} else {
			// Every other scale type is treated as fit-centre: the smaller factor keeps the whole
			// bitmap visible, and rect shrinks to it. Example: 200x100 in 100x100 gives scale 0.5,
			// and rect becomes 100x50 centred vertically.
			float scale = Math.min(scaleX, scaleY);
			float width = bitmap.getWidth() * scale;
			float height = bitmap.getHeight() * scale;
			rect.set(rect.centerX() - width / 2, rect.centerY() - height / 2, rect.centerX() + width / 2, rect.centerY() + height / 2);
			matrix.setScale(scale, scale);
			matrix.postTranslate(rect.left, rect.top);
		}
		BitmapShader shader = new BitmapShader(bitmap, tileModeX, tileModeY);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// The border stroke is centred on this rect, so insetting by half its width keeps the
		// stroke inside the shape's outer edge.
		rect.inset(borderWidth / 2, borderWidth / 2);
		if (oval) {
			canvas.drawOval(rect, paint);
		} else {
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		}
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			// Falls back to the list's default colour when no entry matches the current state.
			borderPaint.setColor(borderColor.getColorForState(getState(), borderColor.getDefaultColor()));
			if (oval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 means no intrinsic size, so the ring takes whatever bounds it is given.
		return bitmap == null ? -1 : bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap == null ? -1 : bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		borderPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		// Only the main paint gets the filter; the border colour is left unfiltered.
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// The ring and the rounded or oval shape leave undrawn pixels, so the result is never
		// opaque.
		return PixelFormat.TRANSLUCENT;
	}
}

/*
 * Clips an ImageView's drawing to a rectangle with rounded corners. Each draw rebuilds the clip
 * path from the current size and the radius computed once in init, then lets ImageView draw inside
 * it.
 */
package vn.beldano.fungoal.view.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a rounded rectangle (avatars). Everything else, the color filter
 * included, is ImageView's own drawing.
 */
public class RoundedImageView extends ImageView {
	/** Corner radius in dp. */
	private static final float CORNER_RADIUS_DP = 6f;

	/**
	 * Kept in fields and reset on every draw, so no new objects are allocated while drawing.
	 */
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private float radius;

	public RoundedImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The dp radius is turned into pixels once; for example at density 3 the corners are 18
		// px.
		radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip covers the whole view, padding included, so corners round the view's edge, not
		// the image's.
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Saving and restoring to this count removes the clip after the image is drawn.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

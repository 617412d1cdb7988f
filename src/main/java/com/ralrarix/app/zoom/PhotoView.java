/*
 * Shows a picture through three matrices: base fits the drawable into the view, zoom holds the
 * user's scale and pan, and shown is base followed by zoom and is what gets drawn. Pinch, drag and
 * double tap change zoom, then apply rebuilds shown and pushes any correction back into zoom so
 * the next gesture starts from the corrected place. reset recomputes base whenever the drawable or
 * the view size changes. Touch handling tells the parent not to intercept while zoomed and hands
 * the drag back once an edge is reached.
 */
package com.ralrarix.app.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image page: the picture starts fitted to the view; pinch zooms (1x to 3x), double tap
 * toggles 2x, a zoomed picture pans. While zoomed the pager gets the drag only once the picture's
 * edge is reached.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	/**
	 * base: fit to view; zoom: user scale and pan; shown: the product drawn on screen.
	 */
	private final Matrix base = new Matrix(), zoom = new Matrix(), shown = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Clamps the resulting zoom to 1..3 and scales only by what remains. Example: at
				// 2.5 with a factor of 1.4 the target 3.5 becomes 3, so f = 3 / 2.5 = 1.2.
				float f = Math.max(1f, Math.min(MAX_SCALE, getZoom() * d.getScaleFactor())) / getZoom();
				zoom.postScale(f, f, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The detector reports distance moved in the opposite direction, hence the negated
				// values.
				zoom.postTranslate(-dx, -dy);
				apply();
				RectF r = displayRect();
				// The left edge is at or inside the view while the finger moves right, or the
				// right edge is while it moves left, so the parent may take over the drag.
				if (r != null && (r.left >= 0 && dx < 0 || r.right <= getWidth() && dx > 0)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles between 1x and 2x around the tap point.
				if (getZoom() > 1f) {
					zoom.reset();
				} else {
					zoom.postScale(2f, 2f, e.getX(), e.getY());
				}
				apply();
				return true;
			}
		});
	}

	private float getZoom() {
		zoom.getValues(values);
		// zoom only receives equal x and y scales plus translations, so its x scale is the zoom
		// factor.
		return values[Matrix.MSCALE_X];
	}

	private RectF displayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		shown.mapRect(r);
		return r;
	}

	/** Keeps the picture centred when smaller than the view and without gaps when larger. */
	private void apply() {
		shown.set(base);
		shown.postConcat(zoom);
		RectF r = displayRect();
		if (r != null) {
			// Example: a 600 px wide picture at left 100 in a 1000 px view moves by (1000 - 600) /
			// 2 - 100 = 100; a 1500 px picture at left 50 moves by -50 so no gap shows.
			float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
					: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
			float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
					: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
			// Added to zoom as well as shown, so later gestures build on the corrected position.
			zoom.postTranslate(dx, dy);
			shown.postTranslate(dx, dy);
		}
		setImageMatrix(shown);
	}

	/** Fits the picture to the view (centred) and drops any zoom. */
	private void reset() {
		Drawable d = getDrawable();
		zoom.reset();
		// Needs a laid-out view and a sized drawable; otherwise base keeps its previous value and
		// nothing is applied until onSizeChanged calls reset again.
		if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			apply();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Keeps a parent such as a pager from stealing the gesture while the picture is
			// zoomed; onScroll can release it later.
			getParent().requestDisallowInterceptTouchEvent(getZoom() > 1f);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Consumes every event so both detectors see the whole gesture.
		return true;
	}
}

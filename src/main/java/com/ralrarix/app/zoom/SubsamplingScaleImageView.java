package com.ralrarix.app.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Image view that pans and pinch-zooms one bitmap and converts between source-image and view
 * coordinates, so subclasses (PinView) can draw at image positions. The scale runs from the one
 * that fits the image's height into the height given to setImage up to MAX_SCALE.
 */
public class SubsamplingScaleImageView extends View {
	private static final float MAX_SCALE = 3f;
	private Bitmap bitmap;
	private float scale, minScale;
	/** View position of the image's top-left corner. */
	private final PointF vTranslate = new PointF();
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector panDetector;

	public SubsamplingScaleImageView(Context context, AttributeSet attr) {
		super(context, attr);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(minScale, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float f = newScale / scale;
				vTranslate.set(detector.getFocusX() - (detector.getFocusX() - vTranslate.x) * f,
						detector.getFocusY() - (detector.getFocusY() - vTranslate.y) * f);
				scale = newScale;
				fitBounds();
				return true;
			}
		});
		panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				vTranslate.offset(-dx, -dy);
				fitBounds();
				return true;
			}
		});
	}

	/** Shows the image, scaled so that its height fills height pixels. */
	public void setImage(ImageSource source, int height) {
		recycle();
		bitmap = source.decode();
		vTranslate.set(0, 0);
		if (bitmap != null) {
			scale = minScale = height / (float) bitmap.getHeight();
			fitBounds();
		}
	}

	/** True once an image is loaded and the view is laid out. */
	public boolean isReady() {
		return bitmap != null && getWidth() > 0;
	}

	/** View pixels per image pixel; 0 before an image is set. */
	public float getScale() {
		return scale;
	}

	public PointF viewToSourceCoord(float vx, float vy) {
		return new PointF((vx - vTranslate.x) / scale, (vy - vTranslate.y) / scale);
	}

	public PointF sourceToViewCoord(PointF source) {
		return new PointF(source.x * scale + vTranslate.x, source.y * scale + vTranslate.y);
	}

	/** Frees the image; the view shows nothing until the next setImage. */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		scale = 0;
		invalidate();
	}

	/** A side smaller than the view is centred; a larger one may not leave a gap at its edges. */
	private void fitBounds() {
		vTranslate.x = fit(vTranslate.x, bitmap.getWidth() * scale, getWidth());
		vTranslate.y = fit(vTranslate.y, bitmap.getHeight() * scale, getHeight());
		invalidate();
	}

	private static float fit(float pos, float size, int viewSize) {
		return size <= viewSize ? (viewSize - size) / 2 : Math.max(viewSize - size, Math.min(0, pos));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isReady()) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			panDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap != null) {
			fitBounds();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isReady()) {
			return;
		}
		matrix.setScale(scale, scale);
		matrix.postTranslate(vTranslate.x, vTranslate.y);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}

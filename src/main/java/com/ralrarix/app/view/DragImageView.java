package com.ralrarix.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that is dragged with one finger and zoomed (1x to 4x of its fitted size) with two.
 * The image is kept over the screen area given by setScreen_W/setScreen_H: an image smaller than
 * that area stays centred, a larger one cannot be dragged past its edges.
 */
public class DragImageView extends ImageView {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private static final float MAX_ZOOM = 4f;
	private Context mActivity;
	private int screen_W, screen_H;
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float minScale;
	private float lastX, lastY, lastDist;
	private int mode = NONE;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Context mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getScaleType() != ScaleType.MATRIX) {
				// Takes over the fitted position as the start and as the smallest zoom.
				matrix.set(getImageMatrix());
				matrix.getValues(values);
				minScale = values[Matrix.MSCALE_X];
				setScaleType(ScaleType.MATRIX);
			}
			mode = DRAG;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = spacing(event);
			if (lastDist > 10f) {
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				matrix.getValues(values);
				float scale = Math.max(minScale, Math.min(minScale * MAX_ZOOM,
						values[Matrix.MSCALE_X] * dist / lastDist)) / values[Matrix.MSCALE_X];
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				lastDist = dist;
			}
			keepInBounds();
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void keepInBounds() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		int w = screen_W > 0 ? Math.min(screen_W, getWidth()) : getWidth();
		int h = screen_H > 0 ? Math.min(screen_H, getHeight()) : getHeight();
		matrix.postTranslate(offset(r.left, r.right, w), offset(r.top, r.bottom, h));
	}

	/** Shift that centres a span shorter than size, or closes a gap at either end of a longer one. */
	private float offset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}

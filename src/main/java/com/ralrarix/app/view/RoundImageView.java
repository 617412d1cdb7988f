package com.ralrarix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ralrarix.app.R;

/**
 * ImageView clipped to a circle (type 0, the default) or to a rectangle with corners of
 * borderRadius (type 1, default 10dp).
 */
public class RoundImageView extends ImageView {
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;
	private int type = TYPE_CIRCLE;
	private float borderRadius;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
			borderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, borderRadius);
			type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		if (type == TYPE_ROUND) {
			rect.set(0, 0, getWidth(), getHeight());
			path.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
		} else {
			path.addCircle(getWidth() / 2f, getHeight() / 2f,
					Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}

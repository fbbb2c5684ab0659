/*
 * An ImageView that clips its drawing to a rectangle with rounded corners of RADIUS_DP, converted
 * to pixels once in the constructor.
 */
package com.galsavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角ImageView
 */
public class XCRoundRectImageView extends ImageView {
	// 圆角半径 (dp)
	private static final int RADIUS_DP = 8;

	private Path mPath = new Path();
	private RectF mRect = new RectF();
	private float mRadius;

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// For example, on a screen with density 2.0 the radius is 16 px.
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 先按圆角矩形裁剪，再画图片
		mRect.set(0, 0, getWidth(), getHeight());
		// The path is rebuilt on every draw so size changes are picked up; reset stops shapes from
		// piling up in it.
		mPath.reset();
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}

}

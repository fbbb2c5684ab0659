/*
 * Stand-in for PhotoView's com.bm.library.PhotoView (no registry serves that library): an
 * ImageView that, after enable(), zooms with a pinch (1x to 4x about the fingers), toggles 1x/2x
 * with a double tap and pans a zoomed image with one finger. The zoom is a Matrix laid over the
 * image's fit into the view (FIT_XY or, for the other scale types, FIT_CENTER); while zoomed the
 * view's scale type is MATRIX. Setting a new image or scale type drops the zoom.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private boolean enabled;
	/** The zoom and pan laid over the base fit */
	private final Matrix zoom = new Matrix();
	private float scale = 1f;
	private ScaleType baseScaleType = ScaleType.FIT_CENTER;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					zoom.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
	}

	/** Turns on zooming by touch. */
	public void enable() {
		enabled = true;
	}

	/** The current zoom, 1 when the image is shown at its fit. */
	public float getScale() {
		return scale;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != ScaleType.MATRIX) {
			baseScaleType = scaleType;
			reset();
		}
		super.setScaleType(scaleType);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		reset();
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// A zoomed image pans instead of letting a pager swipe
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		return true;
	}

	/** Zooms to the given scale, keeping the point (px, py) of the view where it is. */
	public void zoomTo(float newScale, float px, float py) {
		if (getDrawable() == null) {
			return;
		}
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		if (newScale == 1f) {
			reset();
			return;
		}
		zoom.postScale(newScale / scale, newScale / scale, px, py);
		scale = newScale;
		apply();
	}

	/** Back to the image's plain fit, in the scale type the app set */
	private void reset() {
		zoom.reset();
		scale = 1f;
		if (getScaleType() == ScaleType.MATRIX) {
			super.setScaleType(baseScaleType);
		}
	}

	private void apply() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF view = new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Matrix matrix = new Matrix();
		if (baseScaleType == ScaleType.FIT_XY) {
			matrix.setRectToRect(image, view, Matrix.ScaleToFit.FILL);
		} else {
			matrix.setRectToRect(image, view, Matrix.ScaleToFit.CENTER);
		}
		matrix.postConcat(zoom);
		// Keep the zoomed image over the view: no empty band where it is larger than the view,
		// centred where it is smaller
		RectF shown = new RectF(image);
		matrix.mapRect(shown);
		float dx = shift(shown.left, shown.right, view.width());
		float dy = shift(shown.top, shown.bottom, view.height());
		zoom.postTranslate(dx, dy);
		matrix.postTranslate(dx, dy);
		super.setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}

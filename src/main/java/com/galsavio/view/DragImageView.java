/*
 * Moves and scales the image by calling layout on the view itself, not by changing a matrix. The
 * first touch records the starting bounds, one finger drags, and two fingers zoom from the centre.
 * setPosition then clamps every new box to the screen. setmActivity, setScreen_W and setScreen_H
 * must be called before any touch that moves the view.
 */
package com.galsavio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可以单指拖动、双指缩放的ImageView（弹出窗口中查看大图用）
 * 通过重新 layout 控件本身的位置和大小来移动、缩放图片
 */
public class DragImageView extends ImageView {
	// 最大放大倍数
	private static final float MAX_SCALE = 3.0f;

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	private Activity mActivity;
	// 屏幕宽高
	private int screen_W, screen_H;
	// 控件最初的位置和宽高
	private int start_L, start_T, start_W = -1, start_H = -1;

	private int mode = MODE_NONE;
	// 上一次触摸的屏幕坐标
	private float lastX, lastY;
	// 上一次两指间的距离
	private float beforeLength;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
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
		// Bounds are captured on the first touch, when layout has certainly happened, and are kept
		// afterwards as the minimum size and centre.
		if (start_W == -1) {
			start_L = getLeft();
			start_T = getTop();
			start_W = getWidth();
			start_H = getHeight();
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			// Raw screen coordinates are used because the view itself moves, which would shift
			// view-relative positions between events.
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom starts only when the second finger lands; a third finger does not reset the
			// distance.
			if (event.getPointerCount() == 2) {
				mode = MODE_ZOOM;
				beforeLength = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				float x = event.getRawX();
				float y = event.getRawY();
				setPosition(getLeft() + (int) (x - lastX), getTop() + (int) (y - lastY), getWidth(), getHeight());
				lastX = x;
				lastY = y;
			} else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
				float afterLength = spacing(event);
				if (beforeLength > 0) {
					float scale = afterLength / beforeLength;
					int w = (int) (getWidth() * scale);
					// Width is held between 1x and 3x the start. Example: start 400x300, spacing
					// 100 to 150 gives scale 1.5, so w is 600 and h is 300*600/400 = 450. The view
					// grows 100 pixels to each side.
					w = Math.max(start_W, Math.min((int) (start_W * MAX_SCALE), w));
					int h = start_H * w / start_W;
					// 以控件中心为基准缩放
					setPosition(getLeft() - (w - getWidth()) / 2, getTop() - (h - getHeight()) / 2, w, h);
				}
				// Scale is taken step by step from the previous move, not from the gesture start.
				beforeLength = afterLength;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting either finger ends the gesture; the remaining finger does not drag until a
			// new down event.
			mode = MODE_NONE;
			break;
		}
		return true;
	}

	/**
	 * 重新摆放控件：比可见区域大的方向上不露出空白，不比可见区域大的方向上以最初的中心为中心
	 */
	private void setPosition(int left, int top, int w, int h) {
		// 可见区域高度要减去状态栏
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is the top of the visible window area, so areaH is the screen height below it.
		int areaH = screen_H - frame.top;
		if (w > screen_W) {
			// Example: screen_W 1080 and w 1500 keep left between -420 and 0, so no gap shows at
			// either edge.
			left = Math.min(0, Math.max(screen_W - w, left));
		} else {
			left = start_L + (start_W - w) / 2;
		}
		if (h > areaH) {
			top = Math.min(0, Math.max(areaH - h, top));
		} else {
			top = start_T + (start_H - h) / 2;
		}
		layout(left, top, left + w, top + h);
	}

	/**
	 * 两指间的距离
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

}

/*
 * A GridView measured tall enough to show every row, whose items can be reordered by long-press
 * and drag. dispatchTouchEvent records the down point and the item under it, then schedules
 * mLongClickRunnable after DRAG_RESPONSE_MS; moving off that item or lifting the finger cancels
 * the runnable. When it fires, the item is drawn into a bitmap, hidden through the adapter, and
 * shown in a floating window ImageView. From then on onTouchEvent moves that window with the
 * finger. Whenever the finger crosses another position, the adapter is asked to reorder and to
 * hide the new position. Up or cancel unhides the item and removes the image. The adapter must be
 * a DragGridBaseAdapter.
 */
package com.galsavio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

/**
 * 长按可拖拽排序的GridView，展开全部行（放在ScrollView中）
 * 长按一项后生成该项的图像跟随手指移动，经过别的项时通知适配器交换位置
 */
public class MyDragGridView extends GridView {
	// 长按多久开始拖拽 (ms)
	private static final long DRAG_RESPONSE_MS = 1000;

	/**
	 * The same object as the adapter given to setAdapter, cast there, so an adapter of any other
	 * type throws ClassCastException.
	 */
	private DragGridBaseAdapter mDragAdapter;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowLayoutParams;
	// 跟随手指的拖拽图像
	private ImageView mDragImageView;

	/**
	 * Bound to the thread that constructs the view; it runs the delayed long-press.
	 */
	private Handler mHandler = new Handler();
	private boolean isDrag = false;
	// 正在拖拽的项的位置
	private int mDragPosition;
	/**
	 * The child under the last down point that hit an item; null until such a down happens.
	 */
	private View mStartDragItemView;
	private int mDownX, mDownY;
	// 按下点到该项左边、上边的距离
	private int mPoint2ItemLeft, mPoint2ItemTop;
	// 本控件到屏幕左边、上边的距离
	private int mOffset2Left, mOffset2Top;

	private Runnable mLongClickRunnable = new Runnable() {
		@Override
		public void run() {
			// Set first so that onTouchEvent takes over the following move events.
			isDrag = true;
			// 拖拽时不让外层的ScrollView等拦截触摸事件
			getParent().requestDisallowInterceptTouchEvent(true);
			// The bitmap has the item's size, and the item is drawn into it as it currently looks.
			Bitmap bitmap = Bitmap.createBitmap(mStartDragItemView.getWidth(), mStartDragItemView.getHeight(),
					Bitmap.Config.ARGB_8888);
			mStartDragItemView.draw(new Canvas(bitmap));
			mDragAdapter.setHideItem(mDragPosition);
			createDragImage(bitmap, mDownX, mDownY);
		}
	};

	public MyDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mDragAdapter = (DragGridBaseAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不限，让所有行都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			// INVALID_POSITION when the press lands between items or past the last one; then no
			// long-press is scheduled.
			mDragPosition = pointToPosition(mDownX, mDownY);
			if (mDragPosition == INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}
			// getChildAt takes an index among the visible children, so the first visible position
			// is subtracted from the adapter position.
			mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
			mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
			mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
			// Raw minus local coordinates gives the grid's offset on screen, which later converts
			// grid coordinates into screen coordinates.
			mOffset2Left = (int) (ev.getRawX() - mDownX);
			mOffset2Top = (int) (ev.getRawY() - mDownY);
			mHandler.postDelayed(mLongClickRunnable, DRAG_RESPONSE_MS);
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指移出按下的项就不再是长按
			if (!isDrag && mStartDragItemView != null
					&& !isTouchInItem(mStartDragItemView, (int) ev.getX(), (int) ev.getY())) {
				mHandler.removeCallbacks(mLongClickRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting the finger before the delay ends means the drag never starts.
			mHandler.removeCallbacks(mLongClickRunnable);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without an active drag and image, touches scroll and click the grid as usual.
		if (isDrag && mDragImageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();
				onDragItem(moveX, moveY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onStopDrag();
				break;
			}
			// Every event is consumed during a drag so the grid neither scrolls nor registers
			// clicks.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isTouchInItem(View itemView, int x, int y) {
		// Bounds are inclusive and in the grid's own coordinates, the same space as the item's
		// getLeft and getTop.
		return x >= itemView.getLeft() && x <= itemView.getRight() && y >= itemView.getTop() && y <= itemView.getBottom();
	}

	/**
	 * 生成拖拽图像，加到窗口上
	 */
	private void createDragImage(Bitmap bitmap, int downX, int downY) {
		// 窗口坐标不含状态栏
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		mWindowLayoutParams = new WindowManager.LayoutParams();
		mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
		mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Places the image where the item sat. For example, a down at (130, 250) on an item at
		// (100, 200) gives point-to-item values (30, 50). With the grid at screen (0, 300) and a
		// frame top of 60, the result is x = 100 and y = 250 - 50 + 300 - 60 = 440.
		mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top - frame.top;
		mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 拖拽图像不接收触摸，事件仍然交给本控件
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		mDragImageView = new ImageView(getContext());
		mDragImageView.setImageBitmap(bitmap);
		// Adds a separate window, so it has to be taken down again with removeDragImage.
		mWindowManager.addView(mDragImageView, mWindowLayoutParams);
	}

	/**
	 * 移除拖拽图像
	 */
	public void removeDragImage() {
		if (mDragImageView != null) {
			mWindowManager.removeView(mDragImageView);
			// Cleared so that a repeated call does nothing.
			mDragImageView = null;
		}
	}

	/**
	 * 拖拽图像跟随手指移动，并交换经过的项
	 */
	private void onDragItem(int moveX, int moveY) {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		// Same formula as in createDragImage, so the finger stays on the same spot of the image.
		mWindowLayoutParams.x = moveX - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = moveY - mPoint2ItemTop + mOffset2Top - frame.top;
		mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);

		int tempPosition = pointToPosition(moveX, moveY);
		if (tempPosition != INVALID_POSITION && tempPosition != mDragPosition) {
			// mDragPosition then follows the moved item, so the next crossing is measured from its
			// new place. Dragging from 2 onto 5 calls reorderItems(2, 5), hides 5 and sets
			// mDragPosition to 5.
			mDragAdapter.reorderItems(mDragPosition, tempPosition);
			mDragAdapter.setHideItem(tempPosition);
			mDragPosition = tempPosition;
		}
	}

	/**
	 * 松手后显示被隐藏的项，移除拖拽图像
	 */
	private void onStopDrag() {
		isDrag = false;
		// -1 matches no position, so no item is kept hidden.
		mDragAdapter.setHideItem(-1);
		removeDragImage();
	}

}

/*
 * A ListView with a pull-down header that starts a refresh and a footer that loads more. Dragging
 * down at the top grows the header container by a damped amount. Releasing beyond the content's
 * own height starts a refresh through the listener. mScroller then animates the container height,
 * applied in computeScroll, back to the content height while refreshing or to zero otherwise.
 * Load-more starts when scrolling comes to rest with the footer row visible, or when the footer is
 * tapped. mPullRefreshing and mPullLoading block a second start until the caller invokes
 * stopRefresh or stopLoadMore.
 */
package com.galsavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.galsavio.szwcg.R;

/**
 * 下拉刷新、加载更多的ListView
 * 下拉超过头部高度松开即刷新；滑到底部停下或点击底部“查看更多”即加载更多
 * 头部占第0行，所以列表项的position从1开始
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	// 拖动阻尼
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Length in ms of the header's spring-back.
	 */
	private static final int SCROLL_DURATION = 400;

	// 头部、底部的状态：普通、松开即可刷新、加载中
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * May be null; the start methods then only change the header and footer state.
	 */
	private IXListViewListener mListViewListener;
	// 头部回弹
	private Scroller mScroller;
	/**
	 * -1 means there is no previous Y yet; it is set back to -1 after up or cancel.
	 */
	private float mLastY = -1;

	// 头部
	private View mHeaderView;
	private View mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	/**
	 * The content height from the layout; it is the threshold for STATE_READY and the height held
	 * while refreshing.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterViewContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// A later setOnScrollListener call would replace this listener and stop automatic
		// load-more.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部外层高度为0，下拉时增大
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Read before any change; the content keeps this height while its parent container changes
		// its own.
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		// Not selectable, and it takes position 0, so data rows start at 1.
		addHeaderView(mHeaderView, null, false);

		// 底部内容默认隐藏，setPullLoadEnable(true) 后显示
		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterViewContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterViewContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a load is running does not start a second one.
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否可以加载更多，可以时显示底部“查看更多”
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			setFooterState(STATE_NORMAL);
			mFooterViewContent.setVisibility(View.VISIBLE);
		} else {
			mFooterViewContent.setVisibility(View.GONE);
		}
	}

	public void showFooterView() {
		mFooterViewContent.setVisibility(View.VISIBLE);
	}

	public void hideFooterView() {
		mFooterViewContent.setVisibility(View.GONE);
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		// Does nothing when not refreshing, so a second call has no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		// The time is appended to the localized prefix string.
		mHeaderTimeView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			// Called on the thread that handles touch events, right after the header switches to
			// loading.
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		// Skipping an unchanged state avoids resetting the views; since mHeaderState starts at
		// STATE_NORMAL, an early NORMAL request does nothing.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// 松开即刷新时箭头朝上
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// The footer has no ready state; any state other than loading shows the normal hint.
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHintView.setText(state == STATE_LOADING ? R.string.xlistview_footer_hint_loading
				: R.string.xlistview_footer_hint_normal);
	}

	// 可见高度放在头部内层的容器上：列表按 UNSPECIFIED 量高度为 0 的行，整行会被撑开
	private int getHeaderVisibleHeight() {
		return ((View) mHeaderViewContent.getParent()).getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		View container = (View) mHeaderViewContent.getParent();
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		// Clamped at 0 because negative layout heights are the MATCH_PARENT and WRAP_CONTENT
		// constants.
		lp.height = Math.max(0, height);
		container.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// For example, a visible height of 60 plus a delta of 18 gives 78; with mHeaderViewHeight
		// 60 the state becomes READY.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// While a refresh runs the header stays in the loading state whatever its height.
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to the top so the header growth shows instead of the rows
		// scrolling.
		setSelection(0);
	}

	/**
	 * 头部回弹：刷新中停在头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to animate when the header is closed, or when refreshing and at or below the
		// content height; released at 40 of 60 during a refresh, it stays at 40.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		// The scroller's y is used as the height. For example, height 150 with no refresh gives dy
		// -150 over 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			// Sets a baseline when the first event seen is not a down.
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Damping: a 36 px finger move grows the header by 20 px (36 / 1.8).
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Handles every other action, including up and cancel.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// 下拉超过头部高度，松开刷新
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					// Started before resetHeaderHeight so that the reset sees mPullRefreshing and
					// settles at the header height rather than zero.
					startRefresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		// The list still gets every event, so normal scrolling carries on.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; each pass sets the height and asks for another pass.
		if (mScroller.computeScrollOffset()) {
			setHeaderVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停在最底部时加载更多（刚下拉刷新、头部还没收起时不算）
		if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
				&& getHeaderVisibleHeight() == 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}

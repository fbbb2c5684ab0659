/*
 * Plays an animated GIF decoded from a raw resource, scaled down to fit the size it is given and
 * centered in the view. The constructor reads the resource id and the paused flag from styled
 * attributes. setMovieResource decodes the movie and asks for a new layout. onMeasure works out
 * mMeasuredMovieWidth, mMeasuredMovieHeight and mScale, and onLayout turns these into the
 * centering offsets mLeft and mTop. onDraw picks the frame from the uptime elapsed since the first
 * frame, wrapped around the movie duration, and calls invalidate again so the animation keeps
 * looping while the view is visible and not paused.
 */
package com.galsavio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galsavio.szwcg.R;

/**
 * 播放GIF动画的View（加载框中使用）
 */
public class GifView extends View {

	/** GIF中没有时长时，默认一轮1秒 */
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	/**
	 * When this is null, onMeasure falls back to the default measurement and onDraw draws nothing.
	 */
	private Movie mMovie;
	/**
	 * Uptime of the first unpaused frame; 0 means not started yet, which is why setMovieResource
	 * resets it to restart playback from frame 0.
	 */
	private long mMovieStart;
	private boolean mPaused = false;

	private float mLeft;
	private float mTop;
	/**
	 * Never above 1: the movie is only shrunk to fit and never enlarged.
	 */
	private float mScale = 1f;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie只能画在软件画布上
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.GifView, defStyle, R.style.Widget_GifView);
		// -1 stands for an absent attribute, and then no movie is loaded.
		int movieResId = array.getResourceId(R.styleable.GifView_gif, -1);
		mPaused = array.getBoolean(R.styleable.GifView_paused, false);
		array.recycle();
		if (movieResId != -1) {
			setMovieResource(movieResId);
		}
	}

	/**
	 * 设置要播放的GIF（raw资源）
	 */
	public void setMovieResource(int movieResId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int movieWidth = mMovie.width();
		int movieHeight = mMovie.height();
		// 按给定的大小等比缩放
		float scaleW = 1f;
		// The larger ratio wins so both sides fit and the aspect ratio is kept. For example, a
		// 200x100 movie with width AT_MOST 100 and an UNSPECIFIED height gives scaleW 2, scaleH 1,
		// mScale 0.5 and a measured size of 100x50.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& movieWidth > MeasureSpec.getSize(widthMeasureSpec)) {
			scaleW = (float) movieWidth / MeasureSpec.getSize(widthMeasureSpec);
		}
		float scaleH = 1f;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& movieHeight > MeasureSpec.getSize(heightMeasureSpec)) {
			scaleH = (float) movieHeight / MeasureSpec.getSize(heightMeasureSpec);
		}
		mScale = 1f / Math.max(scaleW, scaleH);
		mMeasuredMovieWidth = (int) (movieWidth * mScale);
		mMeasuredMovieHeight = (int) (movieHeight * mScale);
		setMeasuredDimension(
				resolveSize(mMeasuredMovieWidth, widthMeasureSpec),
				resolveSize(mMeasuredMovieHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 居中显示
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		if (!mPaused) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int duration = mMovie.duration();
			// Covers GIFs that report no duration, so the modulo below never divides by zero.
			if (duration <= 0) {
				duration = DEFAULT_MOVIE_DURATION;
			}
			// For example, a start at 5000 ms, now 7300 ms and a duration of 1000 give
			// setTime(300).
			mMovie.setTime((int) ((now - mMovieStart) % duration));
		}
		canvas.save();
		canvas.scale(mScale, mScale);
		// The offsets are divided by mScale because the canvas is already scaled; mLeft 20 at
		// scale 0.5 becomes 40 scaled units, which land at 20 px.
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
		// Calling invalidate again from inside onDraw is what drives the animation; while paused
		// the last set frame stays on screen.
		if (!mPaused && getVisibility() == View.VISIBLE) {
			invalidate();
		}
	}
}

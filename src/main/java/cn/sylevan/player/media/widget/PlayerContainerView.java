/*
 * Lays out one SurfaceView centred inside this group, sized by surfaceSize in both measure and
 * layout so the two passes agree. The setters store the area, mode and video size, then request a
 * new layout so the next pass applies them.
 */
package cn.sylevan.player.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 播放器容器：放置视频的SurfaceView，并按比例模式在容器区域内居中摆放它。
 * 比例模式 0：保持视频宽高比（留黑边）；1：铺满容器区域。
 * 容器区域由setContainerViewSize给出，(0, 0)表示使用整个控件（全屏）。
 */
public class PlayerContainerView extends ViewGroup {
	private SurfaceView mSurfaceView;
	private int mContainerWidth = 0;
	private int mContainerHeight = 0;
	private int mRatioMode = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	public PlayerContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setContainerViewSize(int width, int height) {
		mContainerWidth = width;
		mContainerHeight = height;
		requestLayout();
	}

	public void setRatioModel(int mode, int videoWidth, int videoHeight) {
		mRatioMode = mode;
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		requestLayout();
	}

	public void addSurfaceView(SurfaceView surfaceView, int index) {
		mSurfaceView = surfaceView;
		addView(surfaceView, index);
	}

	public void removeSurfaceView() {
		if (mSurfaceView != null) {
			removeView(mSurfaceView);
			mSurfaceView = null;
		}
	}

	/** 返回SurfaceView在宽w高h的控件内应占的宽和高 */
	private int[] surfaceSize(int w, int h) {
		int areaW = mContainerWidth > 0 ? mContainerWidth : w;
		int areaH = mContainerHeight > 0 ? mContainerHeight : h;
		// Mode 0 with a known video size fits the video inside the area; any other case fills it.
		// Long products avoid int overflow. Example: video 1920x1080 in a 1080x1920 area:
		// 1920*1920 > 1080*1080, so width binds and height is 1080*1080/1920 = 607.
		if (mRatioMode == 0 && mVideoWidth > 0 && mVideoHeight > 0) {
			if ((long) mVideoWidth * areaH > (long) mVideoHeight * areaW) {
				return new int[] { areaW, (int) ((long) areaW * mVideoHeight / mVideoWidth) };
			}
			return new int[] { (int) ((long) areaH * mVideoWidth / mVideoHeight), areaH };
		}
		return new int[] { areaW, areaH };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		if (mSurfaceView != null) {
			int[] size = surfaceSize(w, h);
			// EXACTLY forces the surface to the computed size whatever its own layout params ask.
			mSurfaceView.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mSurfaceView != null) {
			int w = right - left;
			int h = bottom - top;
			int[] size = surfaceSize(w, h);
			// Centring splits the leftover space; in the example with a full-view area, x = 0 and
			// y = (1920-607)/2 = 656.
			int x = (w - size[0]) / 2;
			int y = (h - size[1]) / 2;
			mSurfaceView.layout(x, y, x + size[0], y + size[1]);
		}
	}
}

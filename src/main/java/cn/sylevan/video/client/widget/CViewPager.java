package cn.sylevan.video.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (while the list in a page is in selection mode);
 * setCurrentItem still changes the page.
 */
public class CViewPager extends ViewPager {

	private boolean slide = true;

	public CViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlide(boolean slide) {
		this.slide = slide;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With slide off, the pager neither intercepts nor handles touches, so child views still
		// get them and no swipe starts.
		return slide && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slide && super.onTouchEvent(ev);
	}
}

/*
 * Adds nothing to ViewPager: its one constructor hands the context and XML attributes straight to
 * it.
 */
package cn.sylevan.video.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home banner pager.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

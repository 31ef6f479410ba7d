// Stand-in for the SlidingMenu library's view: the content slides aside to show the menu behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** Dragging the content opens the menu only from its left margin. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Dragging anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout above;
	private final FrameLayout behind;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	/**
	 * Starts at 0 here, so the menu is not darkened until setFadeDegree is called; the library's
	 * default degree is 0.33.
	 */
	private float fadeDegree;
	/**
	 * Full screen by default here, whereas the library starts in TOUCHMODE_MARGIN.
	 */
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private OnOpenListener openListener;
	private boolean menuShowing;
	private ValueAnimator animator;
	private final int touchSlop;
	private final int marginWidth;
	private float downX, startOffset;
	private boolean dragging, tracking;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// The content takes every touch that reaches it, so the menu below gets none while covered.
		above.setClickable(true);
		addView(behind);
		addView(above);
		behind.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Returns the frame that holds the menu, unlike the library, which returns the view given to
	 * setMenu.
	 */
	public View getMenu() {
		return behind;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	/** The part of the content that stays in sight while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How much the menu is darkened while closed (0 to 1); it brightens as it opens. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		invalidate();
	}

	/**
	 * Any mode but TOUCHMODE_FULLSCREEN acts as the margin mode here, and nothing is checked; the
	 * library also has TOUCHMODE_NONE and throws IllegalStateException for an unknown mode.
	 */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void showMenu() {
		if (!menuShowing && openListener != null)
			openListener.onOpen();
		menuShowing = true;
		slideTo(menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(float target) {
		if (animator != null)
			animator.cancel();
		animator = ValueAnimator.ofFloat(above.getTranslationX(), target);
		animator.setDuration(250);
		animator.addUpdateListener(a -> setOpenOffset((Float) a.getAnimatedValue()));
		animator.start();
	}

	private void setOpenOffset(float offset) {
		above.setTranslationX(offset);
		behind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		above.layout(0, 0, r - l, b - t);
		behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
		if (menuShowing && animator != null && !animator.isRunning())
			setOpenOffset(menuWidth());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float offset = above.getTranslationX();
		if (offset <= 0)
			return;
		int width = menuWidth();
		float closed = width > 0 ? 1 - offset / width : 0;
		int edge = (int) offset;
		canvas.save();
		canvas.clipRect(0, 0, edge, getHeight());
		canvas.drawColor(Color.argb((int) (fadeDegree * closed * 255), 0, 0, 0));
		canvas.restore();
		if (shadow != null && shadowWidth > 0) {
			shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadow.draw(canvas);
		}
	}

	/** Whether a drag starting at x may move the content. */
	private boolean canDragFrom(float x) {
		if (menuShowing)
			return x >= above.getTranslationX();
		return touchModeAbove == TOUCHMODE_FULLSCREEN || x < marginWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			startOffset = above.getTranslationX();
			dragging = false;
			tracking = canDragFrom(downX);
			// A touch on the content beside an open menu is ours: it closes the menu.
			return menuShowing && tracking;
		case MotionEvent.ACTION_MOVE:
			if (tracking && Math.abs(ev.getX() - downX) > touchSlop)
				dragging = true;
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return onInterceptTouchEvent(ev) || tracking;
		case MotionEvent.ACTION_MOVE:
			if (tracking && Math.abs(ev.getX() - downX) > touchSlop)
				dragging = true;
			if (dragging) {
				if (animator != null)
					animator.cancel();
				setOpenOffset(Math.max(0, Math.min(menuWidth(), startOffset + ev.getX() - downX)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				if (above.getTranslationX() > menuWidth() / 2f)
					showMenu();
				else
					showContent();
			} else if (menuShowing && tracking) {
				showContent();
			}
			dragging = tracking = false;
			return true;
		}
		return false;
	}
}

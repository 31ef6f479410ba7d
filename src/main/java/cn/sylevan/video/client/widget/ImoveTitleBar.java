/*
 * Builds a horizontal bar in code: a left button, a title that takes the remaining width, and a
 * row of action views. leftButtonMode decides how the left button looks and what a tap does. The
 * actions list is what refresh rebuilds the row from, so setLeftButtonMode runs refresh after
 * changing the mode. Each TitleBarAction turns a resource id into either an inflated layout or a
 * drawable button labelled by a same-named string.
 */
package cn.sylevan.video.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylevan.video.client.util.DensityUtils;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar of every screen: a left button, the title, and actions on the right. The left
 * button opens the side menu (mode 1, the screens inside MainActivity) or goes back (mode 2);
 * any other mode hides it.
 */
public class ImoveTitleBar extends LinearLayout {
	public static final int MODE_MENU = 1;
	public static final int MODE_BACK = 2;

	private final TextView leftButton;
	private final TextView titleView;
	private final LinearLayout actionsLayout;

	/**
	 * Starts at 0, which matches neither mode, so a new bar hides the left button until
	 * setLeftButtonMode is called.
	 */
	private int leftButtonMode;
	private final List<TitleBarAction> actions = new ArrayList<TitleBarAction>();

	public ImoveTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The superclass constructor has already applied any XML background, so the dark grey
		// default is used only when none was given.
		if (getBackground() == null) {
			setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		}
		int padding = DensityUtils.dip2px(context, 12);

		leftButton = new TextView(context);
		leftButton.setTextColor(Color.WHITE);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		leftButton.setPadding(padding, 0, padding, 0);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// MODE_MENU needs the bar's context to be a SlidingFragmentActivity, and MODE_BACK
				// needs an Activity; otherwise the cast throws on tap.
				if (leftButtonMode == MODE_MENU) {
					((SlidingFragmentActivity) getContext()).toggle();
				} else if (leftButtonMode == MODE_BACK) {
					((Activity) getContext()).onBackPressed();
				}
			}
		});
		addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine();
		titleView.setPadding(padding, 0, padding, 0);
		// Zero width with weight 1 lets the title fill whatever the button and actions leave.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		actionsLayout = new LinearLayout(context);
		actionsLayout.setOrientation(HORIZONTAL);
		actionsLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(actionsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		refresh();
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setLeftButtonMode(int mode) {
		leftButtonMode = mode;
		refresh();
	}

	public void addAction(TitleBarAction action) {
		actions.add(action);
		// Appends just the new view; earlier action views stay as they are.
		actionsLayout.addView(action.createView(getContext()));
	}

	public void removeAllActions() {
		actions.clear();
		actionsLayout.removeAllViews();
	}

	/**
	 * Same effect as removeAllActions.
	 */
	public void clearActions() {
		removeAllActions();
	}

	/**
	 * Redraws the left button and the actions from the bar's state.
	 */
	public void refresh() {
		if (leftButtonMode == MODE_MENU) {
			leftButton.setText("\u2261");
			leftButton.setVisibility(VISIBLE);
		} else if (leftButtonMode == MODE_BACK) {
			leftButton.setText("\u2039");
			leftButton.setVisibility(VISIBLE);
		} else {
			leftButton.setVisibility(GONE);
		}
		// Throws away the current action views and creates new ones from actions, so each refresh
		// gives every action a fresh view with its listener.
		actionsLayout.removeAllViews();
		for (TitleBarAction action : actions) {
			actionsLayout.addView(action.createView(getContext()));
		}
	}

	/**
	 * An action: a drawable shown as a button with its word, or a layout inflated as it is; a tap
	 * goes to the listener.
	 */
	public static class TitleBarAction {
		private final int resId;
		private final View.OnClickListener listener;

		public TitleBarAction(int resId, View.OnClickListener listener) {
			this.resId = resId;
			this.listener = listener;
		}

		View createView(Context context) {
			View view;
			// A layout resource is inflated with no parent, which drops its root layout params;
			// the params set below replace them.
			if ("layout".equals(context.getResources().getResourceTypeName(resId))) {
				view = LayoutInflater.from(context).inflate(resId, null);
			} else {
				// the image with its word beside it: the string named as the image, where there is one
				Resources res = context.getResources();
				TextView button = new TextView(context);
				Drawable image = res.getDrawable(resId);
				int size = DensityUtils.dip2px(context, 24);
				// At a density of 2.0, 24 dp gives 24 × 2 + 0.5 = 48.5, cut to 48 px square.
				image.setBounds(0, 0, size, size);
				button.setCompoundDrawables(image, null, null, null);
				button.setCompoundDrawablePadding(DensityUtils.dip2px(context, 4));
				// A drawable whose entry name also names a string gets that string as its label.
				// getIdentifier returns 0 when there is no such string, leaving the button
				// image-only.
				int word = res.getIdentifier(res.getResourceEntryName(resId), "string", context.getPackageName());
				if (word != 0) {
					button.setText(word);
				}
				button.setTextColor(Color.WHITE);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				button.setGravity(Gravity.CENTER_VERTICAL);
				int padding = DensityUtils.dip2px(context, 10);
				button.setPadding(padding, 0, padding, 0);
				view = button;
			}
			view.setOnClickListener(listener);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			return view;
		}
	}
}

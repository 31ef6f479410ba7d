/*
 * Builds a dialog in code holding an indeterminate spinner beside a message. The static show
 * methods create it, fill it, set whether it can be cancelled and show it in one call, then return
 * it so the caller can dismiss it later.
 */
package cn.sylevan.video.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylevan.video.client.util.DensityUtils;

/**
 * A spinner with a message, shown while something loads.
 */
public class LoadingDialog extends Dialog {

	private final TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		// Must come before setContentView, since Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = DensityUtils.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		messageView = new TextView(context);
		// Left padding only, to part the message from the spinner; the layout's 16 dp border
		// already surrounds both.
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);

		setContentView(layout);
	}

	/**
	 * Shows the dialog; a cancelable one closes on Back (its OnCancelListener runs).
	 */
	public static LoadingDialog show(Context context, CharSequence message, boolean cancelable) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.messageView.setText(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * Resolves the string resource first, then takes the CharSequence path.
	 */
	public static LoadingDialog show(Context context, int messageId, boolean cancelable) {
		return show(context, context.getString(messageId), cancelable);
	}
}

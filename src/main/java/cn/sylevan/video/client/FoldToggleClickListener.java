/*
 * Toggles a text view between a five-line and a 1000-line limit, using its tag as the state: FOLD
 * expands and becomes EXPAND, and any other tag folds and becomes FOLD.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.TextView;

class FoldToggleClickListener implements android.view.View.OnClickListener {
	final DetailActivity.SummaryPanel owner;

	FoldToggleClickListener(DetailActivity.SummaryPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		TextView toggle = (TextView) view;

		String action = view.getTag().toString();
		if (action.equals("FOLD")) {
			view.setTag("EXPAND");
			toggle.setMaxLines(1000);
		} else {
			view.setTag("FOLD");
			toggle.setMaxLines(5);
		}
	}
}

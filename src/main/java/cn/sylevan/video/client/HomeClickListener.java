/*
 * Starts MainActivity from the detail screen when the home control is clicked.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

final class HomeClickListener implements android.view.View.OnClickListener {
	HomeClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, MainActivity.class);
		// Activities above the existing MainActivity are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	final DetailActivity activity;
}

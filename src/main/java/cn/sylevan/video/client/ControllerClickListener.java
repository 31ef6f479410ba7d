/*
 * Opens ControllerActivity with the "isCast" extra set to false. The cast path in CastTask starts
 * the same activity without this extra.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

final class ControllerClickListener implements android.view.View.OnClickListener {
	ControllerClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, ControllerActivity.class);
		intent.putExtra("isCast", false);
		activity.startActivity(intent);
	}

	final DetailActivity activity;
}

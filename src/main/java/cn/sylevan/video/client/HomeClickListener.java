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
		// 0x4000000 is FLAG_ACTIVITY_CLEAR_TOP, so activities above the existing MainActivity are
		// closed.
		intent.setFlags(0x4000000);
		activity.startActivity(intent);
	}

	final DetailActivity activity;
}

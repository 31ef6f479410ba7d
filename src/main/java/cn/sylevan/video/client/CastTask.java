/*
 * Sends the cast command from CastClickListener as a BooleanRequestTask to the given host and
 * timeout. On failure it shows a toast. On success it hands playback over to ControllerActivity
 * after shutting down local playback.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.widget.Toast;

import cn.sylevan.video.client.util.BooleanRequestTask;

final class CastTask extends BooleanRequestTask {
	CastTask(CastClickListener holder, String host, int timeout, int... options) {
		super(host, timeout, options);
		this.holder = holder;
	}

	@Override
	protected void onFailure(boolean result) {
		Toast.makeText(holder.activity, "\u6295\u5C4F\u5931\u8D25", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onSuccess(boolean result) {
		// Reset, fullscreen exit and stop all run before the controller screen starts, so the
		// local player is released by the time the user leaves.
		holder.activity.videoView.reset();
		if (holder.activity.fullscreen)
			holder.activity.exitFullscreen();
		holder.activity.stopPlayback();
		Intent intent = new Intent(holder.activity, ControllerActivity.class);
		holder.activity.startActivity(intent);
	}

	final CastClickListener holder;
}

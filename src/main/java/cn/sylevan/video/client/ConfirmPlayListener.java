/*
 * Dialog button handler that starts playback through the PlayClickListener that created it, used
 * when the mobile-data prompt is accepted.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

final class ConfirmPlayListener implements android.content.DialogInterface.OnClickListener {
	ConfirmPlayListener(PlayClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		holder.startPlayback();
	}

	final PlayClickListener holder;
}

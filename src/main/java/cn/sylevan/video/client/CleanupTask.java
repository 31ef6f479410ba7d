/*
 * Leaves fullscreen and then stops playback on the activity reached through the
 * DetailErrorListener holder.
 */
package cn.sylevan.video.client;

final class CleanupTask implements Runnable {
	CleanupTask(DetailErrorListener holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.owner.exitFullscreen();
		holder.owner.stopPlayback();
	}

	final DetailErrorListener holder;
}

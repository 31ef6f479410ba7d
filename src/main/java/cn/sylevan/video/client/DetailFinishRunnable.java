/*
 * Finishes the detail activity; DetailLoader posts it 2000 ms after it shows a server fault
 * message.
 */
package cn.sylevan.video.client;

final class DetailFinishRunnable implements Runnable {
	DetailFinishRunnable(DetailLoader holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.activity.finish();
	}

	final DetailLoader holder;
}

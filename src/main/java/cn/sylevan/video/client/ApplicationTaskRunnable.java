/*
 * Wraps a task with a reference to the application; run simply invokes the wrapped task on
 * whichever thread calls it.
 */
package cn.sylevan.video.client;

class ApplicationTaskRunnable implements Runnable
{
	final ImApplication application;
	private final Runnable task;

	ApplicationTaskRunnable(ImApplication application, Runnable task)
	{
		this.application = application;
		this.task = task;
	}

	@Override
	public void run() {
		task.run();
	}
}

/*
 * Keeps the one Application object in a static field, set during construction, plus a single
 * background thread; execute wraps each task in ApplicationTaskRunnable and queues it, so tasks
 * run one at a time in submission order.
 */
package cn.sylevan.video.client;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImApplication extends Application {

	private static ImApplication instance;
	private ExecutorService executor;

	public static ImApplication getInstance() {
		if (instance == null)
			throw new IllegalStateException();
		return instance;
		
	}

	public ImApplication() {
		instance=this;
		executor = Executors.newSingleThreadExecutor(new BackgroundThreadFactory(this));
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void execute(Runnable task) {
		executor.submit(new ApplicationTaskRunnable(this, task));
		
	}

}

/*
 * Creates threads for a background executor, each named "Background executor service", at minimum
 * priority.
 */
package cn.sylevan.video.client;

import java.util.concurrent.ThreadFactory;

class BackgroundThreadFactory implements ThreadFactory 
{
	final ImApplication application;
	BackgroundThreadFactory(ImApplication application)
	{
		this.application = application;
	}
	@Override
	public Thread newThread(Runnable runnable)
	{
		Thread result = new Thread(runnable, "Background executor service");
		result.setPriority(Thread.MIN_PRIORITY);
		// Daemon threads do not keep the Java virtual machine running on their own.
		result.setDaemon(true);
		return result;                
	}
}

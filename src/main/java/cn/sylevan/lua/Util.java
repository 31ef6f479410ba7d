/*
 * Starts an AsyncTask on the shared thread pool where the platform supports it, so such tasks can
 * run concurrently.
 */
package cn.sylevan.lua;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class Util {

	/**
	 * 并发执行一个任务
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void executeParallel(T task, P... params)
	{
		// Earlier releases lack executeOnExecutor and use plain execute.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{ // running on 3.0++ devices
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}

}

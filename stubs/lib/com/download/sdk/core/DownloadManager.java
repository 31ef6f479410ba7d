// Stand-in for the download SDK's manager: HTTP downloads with state, progress, pause, resume by Range and delete.
package com.download.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.download.sdk.core.task.DownloadTask;
import com.download.sdk.core.task.listener.DownloadEvent;
import com.download.sdk.core.task.listener.DownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tasks are keyed by their URL and kept (in SharedPreferences) across runs; at most two download at
 * once, the waiting ones start by priority (higher first). Every change of a task is sent to the
 * registered listeners as a DownloadEvent, on the thread that made it.
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";
	private static final int MAX_RUNNING = 2;
	private static final int TIMEOUT = 15000;

	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null)
			instance = new DownloadManager(context.getApplicationContext());
		return instance;
	}

	private final SharedPreferences store;
	private final Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "download");
		thread.setDaemon(true);
		return thread;
	});
	private File downloadDir;
	private boolean enabled = true;

	private DownloadManager(Context context) {
		downloadDir = new File(context.getFilesDir(), "download");
		store = context.getSharedPreferences("download_tasks", Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
			try {
				JSONObject json = new JSONObject((String) entry.getValue());
				Map<String, String> headers = new HashMap<String, String>();
				JSONObject jsonHeaders = json.getJSONObject("headers");
				for (Iterator<String> keys = jsonHeaders.keys(); keys.hasNext();) {
					String key = keys.next();
					headers.put(key, jsonHeaders.getString(key));
				}
				DownloadTask task = new DownloadTask(entry.getKey(), headers, new File(json.getString("file")),
						json.getInt("priority"));
				task.totalLength = json.getLong("total");
				if (json.getBoolean("finished"))
					task.state = DownloadEvent.STATE_FINISHED;
				tasks.put(task.url, task);
			} catch (JSONException e) {
				Log.e(TAG, "bad stored task " + entry.getKey(), e);
			}
		}
	}

	/** The folder new tasks' files go in. */
	public synchronized void setDownloadPath(String path) {
		downloadDir = new File(path);
	}

	/** While disabled no task starts; the waiting ones start when enabled again. */
	public void setEnabled(boolean enabled) {
		synchronized (this) {
			this.enabled = enabled;
		}
		schedule();
	}

	public void registerListener(DownloadListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unregisterListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/** Adds a task for url saved as fileName in the download folder; a known url is started again instead. */
	public DownloadTask addTask(String url, Map<String, String> headers, String fileName, int priority) {
		DownloadTask task;
		synchronized (this) {
			task = tasks.get(url);
			if (task == null) {
				downloadDir.mkdirs();
				task = new DownloadTask(url, headers, new File(downloadDir, fileName), priority);
				tasks.put(url, task);
				save(task);
			}
		}
		startTask(url, priority);
		return task;
	}

	public synchronized DownloadTask getTask(String url) {
		return tasks.get(url);
	}

	/** Queues a paused, stopped or failed task; it starts when a place is free. */
	public void startTask(String url, int priority) {
		DownloadEvent event;
		synchronized (this) {
			DownloadTask task = tasks.get(url);
			if (task == null || !queue(task))
				return;
			task.priority = priority;
			event = event(task, 0);
		}
		deliver(event);
		schedule();
	}

	public void pauseTask(String url) {
		DownloadTask task = getTask(url);
		if (task != null)
			halt(task, DownloadEvent.STATE_PAUSED);
	}

	/** Queues every task that is not done, waiting or downloading. */
	public void resumeAll() {
		List<DownloadEvent> events = new ArrayList<DownloadEvent>();
		synchronized (this) {
			for (DownloadTask task : tasks.values())
				if (queue(task))
					events.add(event(task, 0));
		}
		for (DownloadEvent event : events)
			deliver(event);
		schedule();
	}

	public void stopAll() {
		List<DownloadTask> all;
		synchronized (this) {
			all = new ArrayList<DownloadTask>(tasks.values());
		}
		for (DownloadTask task : all)
			halt(task, DownloadEvent.STATE_STOPPED);
	}

	/** Stops every task and the threads; the next getInstance makes a new manager from the stored tasks. */
	public void shutdown() {
		stopAll();
		executor.shutdown();
		synchronized (DownloadManager.class) {
			if (instance == this)
				instance = null;
		}
	}

	/** Forgets the task of url, stopping it, and with deleteFile removes its file. */
	public void delete(String url, boolean deleteFile) {
		DownloadTask task;
		synchronized (this) {
			task = tasks.remove(url);
			store.edit().remove(url).commit();
			if (task == null)
				return;
			task.stopRequest = DownloadTask.DELETED;
			task.deleteFile = deleteFile;
		}
		if (deleteFile)
			task.file.delete();
	}

	private boolean queue(DownloadTask task) {
		if (task.running || task.state == DownloadEvent.STATE_WAITING || task.state == DownloadEvent.STATE_FINISHED)
			return false;
		task.state = DownloadEvent.STATE_WAITING;
		return true;
	}

	/** A waiting task leaves the queue at once; a downloading one ends in state when its thread sees it. */
	private void halt(DownloadTask task, int state) {
		DownloadEvent event;
		synchronized (this) {
			if (task.running) {
				task.stopRequest = state;
				return;
			}
			if (task.state != DownloadEvent.STATE_WAITING)
				return;
			task.state = state;
			event = event(task, 0);
		}
		deliver(event);
	}

	/** Starts the waiting tasks of highest priority while fewer than MAX_RUNNING download. */
	private synchronized void schedule() {
		if (!enabled || executor.isShutdown())
			return;
		int running = 0;
		for (DownloadTask task : tasks.values())
			if (task.running)
				running++;
		while (running < MAX_RUNNING) {
			DownloadTask next = null;
			for (DownloadTask task : tasks.values())
				if (!task.running && task.state == DownloadEvent.STATE_WAITING
						&& (next == null || task.priority > next.priority))
					next = task;
			if (next == null)
				return;
			final DownloadTask task = next;
			task.running = true;
			task.stopRequest = 0;
			running++;
			executor.execute(() -> download(task));
		}
	}

	private void download(DownloadTask task) {
		HttpURLConnection connection = null;
		try {
			task.downloadLength = task.file.length();
			post(task, DownloadEvent.STATE_STARTED, 0);
			connection = (HttpURLConnection) new URL(task.url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (task.headers != null)
				for (Map.Entry<String, String> header : task.headers.entrySet())
					connection.setRequestProperty(header.getKey(), header.getValue());
			if (task.downloadLength > 0)
				connection.setRequestProperty("Range", "bytes=" + task.downloadLength + "-");
			int status = connection.getResponseCode();
			boolean resumed = status == HttpURLConnection.HTTP_PARTIAL;
			if (status != HttpURLConnection.HTTP_OK && !resumed) {
				Log.e(TAG, task.url + ": HTTP " + status);
				post(task, DownloadEvent.STATE_ERROR, DownloadEvent.ERROR_HTTP_STATUS);
				return;
			}
			if (!resumed)
				task.downloadLength = 0;
			long length = connection.getContentLengthLong();
			task.totalLength = length < 0 ? -1 : task.downloadLength + length;
			task.file.getParentFile().mkdirs();
			if (length > 0 && task.file.getParentFile().getUsableSpace() < length) {
				post(task, DownloadEvent.STATE_ERROR, DownloadEvent.ERROR_NO_SPACE);
				return;
			}
			synchronized (this) {
				if (tasks.get(task.url) == task)
					save(task);
			}
			post(task, resumed ? DownloadEvent.STATE_RESUMED : DownloadEvent.STATE_CONNECTED, 0);
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(task.file, resumed)) {
				byte[] buffer = new byte[16384];
				long mark = System.currentTimeMillis();
				long markLength = task.downloadLength;
				int percent = task.getProgress();
				int count;
				while (task.stopRequest == 0 && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					task.downloadLength += count;
					long now = System.currentTimeMillis();
					boolean second = now - mark >= 1000;
					if (second) {
						task.speed = (task.downloadLength - markLength) * 1000 / (now - mark);
						mark = now;
						markLength = task.downloadLength;
					}
					if (second || task.getProgress() != percent) {
						percent = task.getProgress();
						post(task, DownloadEvent.STATE_PROGRESS, 0);
					}
				}
			}
			if (task.stopRequest == DownloadTask.DELETED) {
				if (task.deleteFile)
					task.file.delete();
			} else if (task.stopRequest != 0) {
				post(task, task.stopRequest, 0);
			} else if (task.totalLength > 0 && task.downloadLength < task.totalLength) {
				throw new IOException("connection closed at " + task.downloadLength + " of " + task.totalLength);
			} else {
				task.totalLength = task.downloadLength;
				post(task, DownloadEvent.STATE_FINISHED, 0);
				synchronized (this) {
					if (tasks.get(task.url) == task)
						save(task);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, task.url, e);
			post(task, DownloadEvent.STATE_ERROR, DownloadEvent.ERROR_IO);
		} finally {
			if (connection != null)
				connection.disconnect();
			task.speed = 0;
			synchronized (this) {
				task.running = false;
			}
			schedule();
		}
	}

	/** From the downloading thread, which owns the state while it runs: sets it and tells the listeners. */
	private void post(DownloadTask task, int state, int errorCode) {
		DownloadEvent event;
		synchronized (this) {
			task.state = state;
			event = event(task, errorCode);
		}
		deliver(event);
	}

	private DownloadEvent event(DownloadTask task, int errorCode) {
		return new DownloadEvent(task.state, task.url, task.getProgress(), errorCode, task.totalLength,
				task.downloadLength);
	}

	/** Tells the listeners, in order, until one consumes the event. */
	private void deliver(DownloadEvent event) {
		for (DownloadListener listener : listeners)
			if (listener.onDownloadStateChanged(event))
				break;
	}

	private void save(DownloadTask task) {
		try {
			JSONObject json = new JSONObject();
			json.put("file", task.file.getPath());
			json.put("headers", new JSONObject(task.headers == null ? new HashMap<String, String>() : task.headers));
			json.put("priority", task.priority);
			json.put("total", task.totalLength);
			json.put("finished", task.state == DownloadEvent.STATE_FINISHED);
			store.edit().putString(task.url, json.toString()).commit();
		} catch (JSONException e) {
			Log.e(TAG, task.url, e);
		}
	}
}

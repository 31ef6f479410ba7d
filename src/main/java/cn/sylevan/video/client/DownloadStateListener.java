/*
 * Receives download library events, logs them, and posts each one as a DownloadStateUpdater to the
 * fragment's shared Handler, so the list and database changes run on that Handler's thread rather
 * than in the callback.
 */
package cn.sylevan.video.client;

import android.util.Log;

import com.download.sdk.core.task.listener.DownloadEvent;
import com.download.sdk.core.task.listener.DownloadListener;

class DownloadStateListener implements DownloadListener{
	
	final DownloadingFragment fragment;

	DownloadStateListener(DownloadingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onDownloadStateChanged(DownloadEvent event) {
		Log.i("DLDBG"," # # # # # # # # onDownloadStateChanged state: "+event.getState());
		Log.i("DLDBG", " progress = "+event.getProgress());
		fragment.getHandler().post(new DownloadStateUpdater(this, event));
		return false;
	}
}

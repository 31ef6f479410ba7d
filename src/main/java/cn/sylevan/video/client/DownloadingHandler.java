/*
 * Handles the fragment's numbered UI messages. Code 0 refreshes storage info and reloads
 * unfinished videos from the database, and code 1 redraws the list and refreshes storage info.
 * Code 20 shows a low-disk toast when attached and redraws; other codes are ignored.
 */
package cn.sylevan.video.client;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DownloadingHandler extends Handler{
	final DownloadingFragment fragment;
	DownloadingHandler(DownloadingFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (fragment.activity != null){
				fragment.activity.refreshStorageInfo();
			}
			fragment.reloadVideos();
			break;
		case 1:
			fragment.adapter.notifyDataSetChanged();
			if (fragment.activity != null){
				fragment.activity.refreshStorageInfo();
			}
			break;
		case 20:
			fragment.activity = (DownloadActivity)fragment.getActivity();
			if (fragment.activity != null){
				Toast.makeText(fragment.getActivity(), "磁盘空间不足", Toast.LENGTH_SHORT).show();
			}
			fragment.adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
}

/*
 * Handles a tap on a download row. In selection mode it only updates the selection title and
 * redraws, because the list has already toggled the check. Otherwise, and only with a connection,
 * it pauses a task in state 2 or 1 and starts a task in any other state, so each tap toggles the
 * task. Offline taps do nothing.
 */
package cn.sylevan.video.client;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.util.NetworkUtil;

class DownloadingItemClickListener implements AdapterView.OnItemClickListener {
	final DownloadingFragment fragment;

	DownloadingItemClickListener(DownloadingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (fragment.actionMode != null){
			fragment.updateSelectionTitle();
			Log.i("DLDBG", "#5 onItemClick");
			fragment.adapter.notifyDataSetChanged();
		}else{
			if (!NetworkUtil.isConnected(fragment.getActivity())){
				return;
			}
			DownloadVideo dv = (DownloadVideo) parent.getAdapter()
					.getItem(position);
			if (dv.getState() == 2) {
				fragment.getDownloadManager().pauseTask(dv.getPath());
			} else if (dv.getState() == 1) {
				fragment.getDownloadManager().pauseTask(dv.getPath());
			} else {
				fragment.getDownloadManager().startTask(dv.getPath(), 0);
			}
		}
	}
}

/*
 * Redraws the downloading list on each broadcast it receives, so rows re-check the network state;
 * DownloadingFragment registers it for connectivity changes.
 */
package cn.sylevan.video.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver{
	final DownloadingFragment fragment;

	ConnectivityReceiver(DownloadingFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.adapter.notifyDataSetChanged();
	}
}

/*
 * Resumes all downloads in the download manager when a broadcast arrives while the network is
 * available over Wi-Fi; the intent's action is not checked, and in any other network state nothing
 * is paused or changed.
 */
package cn.sylevan.video.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sylevan.video.client.util.NetworkUtil;

import com.download.sdk.core.DownloadManager;

class MainNetworkChangeReceiver extends BroadcastReceiver
{
	final MainActivity activity;
	MainNetworkChangeReceiver(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(NetworkUtil.isNetworkAvailable(activity) && NetworkUtil.isWifiConnected(activity))
		{
			DownloadManager.getInstance(activity.getApplicationContext()).resumeAll();	
		}
	}
}

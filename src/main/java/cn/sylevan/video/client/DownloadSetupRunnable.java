/*
 * Configures the shared download manager, setting the download path from EnvData first and only
 * then enabling downloads, so a path is in place before enabling.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.domain.EnvData;

import com.download.sdk.core.DownloadManager;

class DownloadSetupRunnable implements Runnable
{
	final MainActivity activity;
	DownloadSetupRunnable(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		// 初始化下载库
		DownloadManager.getInstance(activity.getApplicationContext()).setDownloadPath(EnvData.getDownloadPath(activity));
		DownloadManager.getInstance(activity.getApplicationContext()).setEnabled(true);
	}
}

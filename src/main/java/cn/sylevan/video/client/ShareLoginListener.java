/*
 * Turns a completed platform authorization into a third-party login by reading the nickname and
 * user id from the platform's stored data and passing them to verifyThirdParty with the activity's
 * typeWeibo and weiboAppKey; errors and cancellations are ignored.
 */
package cn.sylevan.video.client;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

class ShareLoginListener implements PlatformActionListener
{
	final LoginActivity activity;
	ShareLoginListener(LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onError(Platform platform, int action, Throwable error)
	{}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result)
	{
		try 
		{
			PlatformDb platDB = platform.getDb();// 获取数平台数据DB
			platDB.getToken(); 

			String name = platDB.get("nickname");
			// Concatenating with an empty string turns the user id into a String.
			String id = "" + platDB.getUserId();
			activity.verifyThirdParty(id, activity.typeWeibo, activity.weiboAppKey, name);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}		
	}

	@Override
	public void onCancel(Platform platform, int action)
	{}	
}

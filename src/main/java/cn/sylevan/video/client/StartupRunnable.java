package cn.sylevan.video.client;

import cn.sylevan.lua.LuaManager;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Brings the Lua scripts up to date at start-up; runs on its own thread, as it goes to the network.
 */
class StartupRunnable implements Runnable
{
	final MainActivity activity;
	StartupRunnable(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		LuaManager luaManager = LuaManager.getInstance(activity.getApplicationContext());
		// init runs before checkUpdates; an IOException in the update is only printed, and the
		// thread then ends.
		luaManager.init();
		try {
			luaManager.checkUpdates(new DefaultHttpClient());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

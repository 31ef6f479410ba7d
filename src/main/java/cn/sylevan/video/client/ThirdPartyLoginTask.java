/*
 * Handles the third-party login reply: on result 1 it saves the account in user preferences, and
 * in the account manager when a hashed password is present, then closes the login screen.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.widget.Toast;

import cn.sylevan.video.client.db.AccountManagerProvider;
import cn.sylevan.video.client.util.HttpJsonTask;
import cn.sylevan.video.client.util.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

class ThirdPartyLoginTask extends HttpJsonTask
{
	final LoginActivity activity;

	ThirdPartyLoginTask(LoginActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(JSONObject json) 
	{			
		try 
		{
			int result = json.getInt("result");
			// Any result other than 1 leaves everything unchanged and shows nothing.
			if(result == 1)
			{
				// The reply's thirdNum is kept as accountNum and its accountNum as thirdAccount,
				// and both save calls take them in that crossed order.
				String accountNum = json.getString("thirdNum");
				String nickName = json.getString("nickname");
				String thirdAccount = json.getString("accountNum");
				String md5AccountPwd = json.optString("md5AccountPwd", null);
				
				if(md5AccountPwd != null)
				{
					AccountManagerProvider.getAccountManager(activity).saveAccount(thirdAccount, accountNum, md5AccountPwd);						
				}

				// 保存账号信息
				UserPrefs.saveAccount(activity, thirdAccount, accountNum, "", nickName);
				activity.finish();
			}
		} 
		catch (JSONException e) 
		{				
			// A parse failure shows the login-failed toast.
			e.printStackTrace();
			Toast.makeText(activity, R.string.user_login_fail, Toast.LENGTH_SHORT).show();
		}		
	}
}

/*
 * Handles the account and password login reply: a result of 1 saves the returned account, nickname
 * and face URL, shows a success toast and closes the login screen, and any other result shows a
 * wrong-credentials toast.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.widget.Toast;

import cn.sylevan.video.client.domain.ImUser;
import cn.sylevan.video.client.util.HttpJsonTask;
import cn.sylevan.video.client.util.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

class LoginRequestTask extends HttpJsonTask
{
	final LoginSubmitListener parent;

	LoginRequestTask(LoginSubmitListener parent, Context context)
	{
		super(context);
		this.parent = parent;
	}

	@Override
	protected void onSuccess(JSONObject json) 
	{
		// A null reply is ignored.
		if(json != null)
		{
			try 
			{
				// A missing key throws JSONException before saveAccount, so a partial reply saves
				// nothing and shows no toast, only a printed stack trace.
				if(json.getInt("result") == 1)
				{
					// 创建用户信息
					ImUser user = new ImUser();
					user.setAccountNum(json.getString("account-Num"));
					user.setNickName(json.getString("nickName"));
					user.setFaceUrl(json.getString("faceUrl-URL"));
					// 保存账号信息
					UserPrefs.saveAccount(parent.activity, user.getAccountNum(), user.getNickName(), user.getFaceUrl(), user.getNickName());
					Toast.makeText(parent.activity.getApplicationContext(), "登录成功！", Toast.LENGTH_SHORT).show();
					parent.activity.finish();
				}
				else
					Toast.makeText(parent.activity.getApplicationContext(), "账号或密码错误！", Toast.LENGTH_SHORT).show();
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}	
		}
	}

	// HttpJsonTask gives a reply whose result is not 1 to onError: it is the failure onSuccess shows
	@Override
	protected void onError(JSONObject json)
	{
		onSuccess(json);
	}
}

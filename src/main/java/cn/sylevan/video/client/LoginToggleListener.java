/*
 * Toggles the login session: with no valid session it starts a login for the activity's scope with
 * a LoginRequestCallback, otherwise it logs out.
 */
package cn.sylevan.video.client;

import android.view.View;

class LoginToggleListener implements View.OnClickListener
{
	final LoginActivity activity;

	LoginToggleListener(LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{		
		if (!activity.tencent.isSessionValid()) 
		{
			LoginRequestCallback listener = new LoginRequestCallback(this, activity);
			activity.tencent.login(activity, activity.scope, listener);
		} 
		else 
		{
			activity.tencent.logout(activity);
		}
	}
}

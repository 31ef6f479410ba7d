/*
 * Handles a click by starting authorization on the login activity's platform and then calling
 * showUser with null.
 */
package cn.sylevan.video.client;

import android.view.View;

class AuthorizeClickListener implements View.OnClickListener
{
	final LoginActivity activity;
	AuthorizeClickListener(LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		activity.platform.authorize();
		activity.platform.showUser(null);
	}
}

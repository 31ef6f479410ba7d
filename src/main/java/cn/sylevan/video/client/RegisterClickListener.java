/*
 * Opens the registration screen on click, building the intent from the application context and
 * starting it through the login activity.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class RegisterClickListener implements View.OnClickListener
{
	final LoginActivity activity;
	RegisterClickListener(LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, RegistActivity.class);
		activity.startActivity(intent);				
	}
}

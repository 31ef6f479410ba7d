/*
 * Login listener subclass that also keeps the toggle listener which started the login.
 */
package cn.sylevan.video.client;

class LoginRequestCallback extends LoginActivity.QqLoginListener
{
	final LoginToggleListener listener;

	LoginRequestCallback(LoginToggleListener listener, LoginActivity activity)
	{
		activity.super();

		this.listener = listener;			
	}
}

/*
 * Re-authorizes on the login activity's tencent object with the owner's scope and a fresh
 * QqLoginListener bound to that activity.
 */
package cn.sylevan.video.client;

class ReauthRunnable implements Runnable
{
	final LoginActivity.UserInfoListener owner;

	ReauthRunnable(LoginActivity.UserInfoListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void run() 
	{ // 重新授权
		owner.outer.tencent.reAuth(owner.outer, owner.scope, owner.outer.new QqLoginListener());
	}
}

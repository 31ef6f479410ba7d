/*
 * Lazily creates one AccountManager for the process, built on the application context so no
 * activity is retained.
 */
package cn.sylevan.video.client.db;

import android.content.Context;

public class AccountManagerProvider {
	private static AccountManager instance;
	public static AccountManager getAccountManager(Context context){
		if(instance==null){
			instance = new AccountManager(new AccountDao(context.getApplicationContext()));
		}
		return instance;
	}
}

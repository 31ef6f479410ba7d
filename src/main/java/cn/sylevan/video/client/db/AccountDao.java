/*
 * Reads and writes the account table. It supplies the table's schema, inserts an account, updates
 * its password and login time, and checks whether an account number already has a row. The
 * database handle comes from the shared helper singleton.
 */
package cn.sylevan.video.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class AccountDao {
	private SQLiteDatabase db;
	private DatabaseHelper helper;
	
	public AccountDao(Context context){
		helper = DatabaseHelper.getInstance(context);
		db = helper.getReadableDatabase();
	}
	
	public static String createTableSql(){
		return "CREATE TABLE account (account_number TEXT PRIMARY KEY," +
				"account_nick TEXT," +
				"account_pwd TEXT," +
				"login_time INTEGER" +
				");";
	}
	/**
	 * login_time is set to the current time in milliseconds. Because account_number is the primary
	 * key, inserting a number that already exists adds no row, which is why AccountManager checks
	 * exists first.
	 */
	public void insertAccount(Account account){
		ContentValues values = new ContentValues();
		values.put("account_number", account.getAccountNumber());
		values.put("account_nick", account.getNickname());
		values.put("account_pwd", account.getPassword());
		values.put("login_time",new Date().getTime());
		db.insert("account", null, values);
	}
	/**
	 * Only the password and login time change; the nickname stays as first inserted.
	 */
	public void updateAccount(Account account){
		ContentValues values = new ContentValues();
		values.put("account_pwd", account.getPassword());
		values.put("login_time", new Date().getTime());
		String[] whereArgs = new String[]{
				String.valueOf(account.getAccountNumber())
				};
		db.update("account", values,"account_number=?",whereArgs);
	}
	public boolean exists(Account account){
		boolean exists = false;
		String[] whereArgs = new String[]{
				account.getAccountNumber()
		};
		String[] columns = new String[]{
				"account_number"
		};
		Cursor cursor = db.query("account", columns, "account_number=?", whereArgs, null, null, null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()){
			exists = true;
		}
		cursor.close();
		return exists;
	}
}

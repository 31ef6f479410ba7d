/*
 * Stores cached JSON strings by request key in a two-column table with no key constraint. It
 * supports save, lookup, removal, clearing, counting and trimming. CacheManager supplies hashed
 * URLs and keeps one row per key.
 */
package cn.sylevan.video.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class ResultCacheDao {
	private SQLiteDatabase db;
	public static String tableName = "result_cache";
	private static String requestUrlColumn = "request_url";
	private static String jsonResultColumn = "json_result";

	public ResultCacheDao(Context context) {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		db = helper.getReadableDatabase();
	}

	public static String createTableSql() {
		return "CREATE TABLE " + tableName + " ("
				+ requestUrlColumn + " TEXT," + jsonResultColumn + " TEXT" + ");";
	}

	public void save(String requestUrl, String jsonResult) {
		ContentValues values = new ContentValues();
		values.put(requestUrlColumn, requestUrl);
		values.put(jsonResultColumn, jsonResult);
		// A plain insert, so saving a key that is already present adds a second row.
		db.insert(tableName, null, values);
	}

	public void removeByUrl(String requestUrl) {
		String[] whereArgs = new String[] { requestUrl };
		db.delete(tableName, requestUrlColumn + "=?", whereArgs);
	}

	public void clear() {
		db.delete(tableName, null, null);
	}

	public String loadJson(String requestUrl) {
		String json = null;
		String[] columns = new String[] { jsonResultColumn };
		String[] whereArgs = new String[] { requestUrl };
		Cursor cursor = db.query(tableName, columns, requestUrlColumn + "=?",
				whereArgs, null, null, null);
		// Returns the first matching row's JSON, or null when there is none.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			json = cursor.getString(0);
		}
		cursor.close();
		return json;
	}
	
	/**
	 * The subquery has no ORDER BY, so which keys count as oldest depends on the order in which
	 * SQLite scans the table. Every row sharing a chosen key is deleted, and a size of 0 deletes
	 * nothing.
	 */
	public void trimOldest(int size) {
		String sql = "delete from result_cache where request_url in " +
				"(select request_url from result_cache limit "+size+")";
		db.execSQL(sql);
	}
	
	public int count(){
		return (int)DatabaseUtils.longForQuery(db,"select count(*) from "+tableName,null);
	}
	
}

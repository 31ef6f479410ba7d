/*
 * Opens the app's SQLite database at schema version 13. On first use it creates the account,
 * download and result-cache tables, taking each table's SQL from its DAO. One instance is shared
 * through getInstance, and every DAO gets its database handle from it.
 */
package cn.sylevan.video.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private Context context;

	/**
	 * The first context passed in is kept for the life of the process; later calls ignore their
	 * argument.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, "imove.db",
				null, 13);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAccountTable(db);
		createDownloadTable(db);
		createCacheTable(db);
	}

	private void recreateDownloadTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS download");
		createDownloadTable(db);
	}
	private void addDownloadStateColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE download ADD COLUMN load_download_state INTEGER;");
	}
	private void addFileExtensionColumn(SQLiteDatabase db){
		db.execSQL("ALTER TABLE download ADD COLUMN load_file_extension TEXT;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each known old version reaches 13 in one step. Version 10 drops the download table with
		// its rows, 11 adds two columns, and 12 adds one. Any other old version leaves the schema
		// unchanged.
		if (oldVersion == 10) {
			// the recreated table already has every current column
			recreateDownloadTable(db);
		} else if (oldVersion == 11) {
			addDownloadStateColumn(db);
			addFileExtensionColumn(db);
		} else if (oldVersion == 12){
			//添加扩展名字段
			addFileExtensionColumn(db);
		}
	}

	private void createAccountTable(SQLiteDatabase db) {
		// 创建表
		String sql = AccountDao.createTableSql();
		db.execSQL(sql);
	}

	private void createDownloadTable(SQLiteDatabase db) {
		// 创建表
		String sql = DownloadDao.createTableSql();
		db.execSQL(sql);
	}

	private void createCacheTable(SQLiteDatabase db) {
		String sql = ResultCacheDao.createTableSql();
		db.execSQL(sql);
	}
}

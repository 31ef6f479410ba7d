/*
 * Stores download records in the download table and maps them to DownloadVideo objects. Rows are
 * identified by four columns together: video id, item index, source id and quality. Update, find
 * and delete all filter on these four, and the separate id column plays no part in lookups. Reads
 * go through cursorToVideo, which reads columns by position, so the column list in createTableSql
 * and that mapping must stay in the same order.
 */
package cn.sylevan.video.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sylevan.video.client.domain.DownloadVideo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
	private SQLiteDatabase db;

	public DownloadDao(Context context) {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		db = helper.getReadableDatabase();
	}

	/**
	 * Column order here fixes the positions cursorToVideo reads. The last two columns match the
	 * ones onUpgrade appends with ALTER TABLE, in the same order, so upgraded and fresh tables
	 * line up.
	 */
	public static String createTableSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE download (");
		sql.append("id INTEGER,").append("load_videoid INTEGER,")
				.append("load_title TEXT,")
				.append("load_total_progress INTEGER,")
				.append("load_progress INTEGER,")
				.append("load_picurl TEXT,").append("load_score TEXT,")
				.append("load_actor TEXT,").append("load_path TEXT,")
				.append("load_original_path TEXT,")
				.append("load_local_path TEXT,")
				.append("load_video_quality INTEGER,")
				.append("load_video_source_icon TEXT,")
				.append("load_video_source_id INTEGER,")
				.append("load_play_progress INTEGER,")
				.append("load_download_length INTEGER,")
				.append("load_total_length INTEGER,")
				.append("load_item_index INTEGER,")
				.append("load_download_state INTEGER,")
				.append("load_file_extension TEXT");
		sql.append(");");
		return sql.toString();
	}

	public void insert(DownloadVideo video) {
		ContentValues values = new ContentValues();
		values.put("id", video.getId());
		values.put("load_videoid", video.getVideoId());
		values.put("load_title", video.getVideoName());
		values.put("load_total_progress", video.getTotalProgress());
		values.put("load_progress", video.getProgress());
		values.put("load_picurl", video.getPicUrl());
		values.put("load_score", video.getScore());
		values.put("load_actor", video.getActor());
		values.put("load_path", video.getPath());
		values.put("load_original_path", video.getOriginalPath());
		values.put("load_local_path", video.getLocalPath());
		values.put("load_video_quality", video.getVideoQuality());
		values.put("load_video_source_icon", video.getVideoSourceIcon());
		values.put("load_video_source_id", video.getVideoSourceId());
		// The play position goes into load_play_progress and is read back as an int.
		values.put("load_play_progress", video.getLastPos());
		values.put("load_download_length", video.getDownloadLength());
		values.put("load_total_length", video.getTotalLength());
		values.put("load_item_index", video.getItemIndex());
		values.put("load_download_state", video.getState());
		values.put("load_file_extension", video.getFileExtension());
		db.insert("download", null, values);
		notifyChange();
	}

	/**
	 * Only total length, progress, downloaded length and state are written; the other columns keep
	 * their inserted values. A video whose four key fields match no row changes nothing.
	 */
	public void update(DownloadVideo video) {
		ContentValues values = new ContentValues();
		values.put("load_total_length", video.getTotalLength());
		values.put("load_progress", video.getProgress());
		values.put("load_download_length", video.getDownloadLength());
		values.put("load_download_state", video.getState());
		String[] whereArgs = new String[] { String.valueOf(video.getVideoId()),
				String.valueOf(video.getItemIndex()),
				String.valueOf(video.getVideoSourceId()),
				String.valueOf(video.getVideoQuality()) };
		db.update(
				"download",
				values,
				"load_videoid=? and load_item_index=? and load_video_source_id=? and load_video_quality=?",
				whereArgs);
		notifyChange();
	}

	private void notifyChange() {
	}

	/**
	 * Expects a cursor positioned on a row from a full-column query, so index 0 is id and index 19
	 * is the file extension.
	 */
	private DownloadVideo cursorToVideo(Cursor cursor) {
		DownloadVideo video = new DownloadVideo();
		video.setId(cursor.getInt(0));
		video.setVideoId(cursor.getInt(1));
		video.setVideoName(cursor.getString(2));
		video.setTotalProgress(cursor.getLong(3));
		video.setProgress(cursor.getLong(4));
		video.setPicUrl(cursor.getString(5));
		video.setScore(cursor.getString(6));
		video.setActor(cursor.getString(7));
		video.setPath(cursor.getString(8));
		video.setOriginalPath(cursor.getString(9));
		video.setLocalPath(cursor.getString(10));
		video.setVideoQuality(cursor.getInt(11));
		video.setVideoSourceIcon(cursor.getString(12));
		video.setVideoSourceId(cursor.getInt(13));
		video.setLastPos(cursor.getInt(14));
		video.setDownloadLength(cursor.getLong(15));
		video.setTotalLength(cursor.getLong(16));
		video.setItemIndex(cursor.getInt(17));
		video.setState(cursor.getInt(18));
		video.setFileExtension(cursor.getString(19));
		return video;
	}

	public List<DownloadVideo> queryAll() {
		Cursor cursor = db.query("download", null, null, null, null, null, null);
		List<DownloadVideo> videos = new ArrayList<DownloadVideo>();
		// moveToNext starts before the first row, so an empty table yields an empty list.
		while (cursor.moveToNext()) {
			DownloadVideo video = cursorToVideo(cursor);
			videos.add(video);
		}
		cursor.close();
		return videos;
	}

	public DownloadVideo find(int videoId, int itemIndex, int videoSourceId,
			int videoQuality) {
		DownloadVideo video = null;
		String[] whereArgs = new String[] { String.valueOf(videoId),
				String.valueOf(itemIndex), String.valueOf(videoSourceId),
				String.valueOf(videoQuality) };
		Cursor cursor = db.query(
				"download",
				null,
				"load_videoid=? and load_item_index=? and load_video_source_id=? and load_video_quality=?",
				whereArgs, null, null, null);
		// If several rows share the key, only the first one returned is used; no match gives null.
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			video = cursorToVideo(cursor);
		}
		cursor.close();
		notifyChange();
		return video;
	}

	/**
	 * Deletes every row matching the four key fields, so duplicates left by repeated inserts are
	 * removed together.
	 */
	public void delete(DownloadVideo video) {
		String[] whereArgs = new String[] { String.valueOf(video.getVideoId()),
				String.valueOf(video.getItemIndex()),
				String.valueOf(video.getVideoSourceId()),
				String.valueOf(video.getVideoQuality()) };
		db.delete(
				"download",
				"load_videoid=? and load_item_index=? and load_video_source_id=? and load_video_quality=?",
				whereArgs);
		notifyChange();
	}

	/**
	 * The where text is passed to SQLite as is, with no arguments; null returns all rows, like
	 * queryAll.
	 */
	public List<DownloadVideo> queryWhere(String where) {
		Cursor cursor = db.query("download", null, where, null, null, null,
				null);
		List<DownloadVideo> list = new ArrayList<DownloadVideo>();
		while (cursor.moveToNext()) {
			DownloadVideo video = cursorToVideo(cursor);
			list.add(video);
		}
		cursor.close();
		return list;
	}

	/**
	 * Rows are split on whether progress equals total progress. A row with either value NULL
	 * matches neither query, since a SQL comparison with NULL is never true.
	 */
	public List<DownloadVideo> queryUnfinished() {
		return queryWhere("load_progress!=load_total_progress");
	}

	public List<DownloadVideo> queryFinished() {
		return queryWhere("load_progress=load_total_progress");
	}
}

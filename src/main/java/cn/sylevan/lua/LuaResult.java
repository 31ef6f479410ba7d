/*
 * Wraps the JSON object returned by the Lua resolver and reads playable options and their segments
 * out of it. The object carries an errorcode, where 0 means success, and a result array whose
 * entries hold format, mid, optional headers and segs, an array of objects with l, t and url.
 * isEmpty gates getSegments and validate. A processing time can be attached and travels with the
 * JSON text through a Parcel.
 */
package cn.sylevan.lua;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaResult implements Parcelable {

	private JSONObject jObjResult;
	private long timeConsumed;

	public LuaResult(JSONObject jObjResult) {
		this.jObjResult = jObjResult;
	}

	public long getResolveTime() {
		return timeConsumed;
	}

	public void setTimeConsumed(long timeConsumed) {
		this.timeConsumed = timeConsumed;
	}

	@Override
	public String toString() {
		return jObjResult.toString();
	}

	/**
	 * Does not check isEmpty; a missing key stops the loop and returns the options read so far.
	 */
	public List<VideoOption> getOptions() {
		List<VideoOption> ret = new ArrayList<VideoOption>();
		try {
			JSONArray jArr = jObjResult.getJSONArray("result");
			JSONObject jObj;
			for (int i = 0; i < jArr.length(); i++) {
				jObj = jArr.getJSONObject(i);
				ret.add(new VideoOption(jObj.getString("format"), jObj
						.getInt("mid")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Uses only the first entry matching both format and mid, and copies its headers into every
	 * segment; nothing matching gives an empty list.
	 */
	public List<VideoSegment> getSegments(String format, int mid) {
		List<VideoSegment> ret = new ArrayList<VideoSegment>();
		if (!isEmpty()) {
			try {
				JSONArray jArr = jObjResult.getJSONArray("result");
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject result = jArr.getJSONObject(i);
					if (format.equals(result.getString("format"))
							&& mid == result.getInt("mid")) {
						JSONArray segs = result.getJSONArray("segs");
						for (int j = 0; j < segs.length(); j++) {
							JSONObject seg = segs.getJSONObject(j);
							VideoSegment segment = new VideoSegment(
									seg.getInt("l"), seg.getInt("t"),
									seg.getString("url"));
							if (result.has("headers")) {
								JSONObject headers = result
										.getJSONObject("headers");
								Iterator<String> iterator = headers.keys();
								while (iterator.hasNext()) {
									String k = iterator.next();
									segment.getHeaders().put(k, headers.getString(k));
								}
							}
							ret.add(segment);
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * True unless errorcode is present and equal to 0 and result is a non-empty array; a
	 * non-integer errorcode also gives true.
	 */
	public boolean isEmpty() {
		boolean ret = true;
		try {
			if (jObjResult.has("result") && jObjResult.has("errorcode")
					&& 0 == jObjResult.getInt("errorcode")) {
				JSONArray jArr = jObjResult.getJSONArray("result");
				if (jArr.length() != 0) {
					ret = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Parses every segment the way getSegments does, so the first entry lacking segs or mid, or a
	 * segment lacking l, t or url, throws JSONException.
	 */
	public void validate() throws JSONException {
		if (!isEmpty()) {
			JSONArray jArr = jObjResult.getJSONArray("result");
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject result = jArr.getJSONObject(i);
				JSONArray segs = result.getJSONArray("segs");
				int mid = result.getInt("mid");

				for (int j = 0; j < segs.length(); j++) {
					JSONObject seg = segs.getJSONObject(j);
					VideoSegment v = new VideoSegment(seg.getInt("l"),
							seg.getInt("t"), seg.getString("url"));
				}
			}
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads in this same order: JSON string first, then the time.
		dest.writeString(jObjResult.toString());
		dest.writeLong(timeConsumed);
	}

	public LuaResult(Parcel in) {
		try {
			// If the string fails to parse, jObjResult stays null and timeConsumed keeps 0.
			this.jObjResult = new JSONObject(in.readString());
			this.timeConsumed = in.readLong();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static final Parcelable.Creator<LuaResult> CREATOR = new Parcelable.Creator<LuaResult>() {
		public LuaResult createFromParcel(Parcel in) {
			return new LuaResult(in);
		}

		public LuaResult[] newArray(int size) {
			return new LuaResult[size];
		}
	};

}

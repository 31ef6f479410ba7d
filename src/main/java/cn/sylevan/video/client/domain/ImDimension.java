/*
 * Holds a filter dimension's id, name and tags, and parcels all three so a dimension can pass
 * through a Bundle.
 */
package cn.sylevan.video.client.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter dimension of a channel (e.g. area or year) with its tags.
 */
public class ImDimension implements Parcelable {

	private int id;
	private String name;
	private List<ImTag> tags;

	/**
	 * Keeps the caller's tag list itself, so later changes to that list show in getTags.
	 */
	public ImDimension(int id, String name, List<ImTag> tags) {
		this.id = id;
		this.name = name;
		this.tags = tags;
	}

	public String getName() {
		return name;
	}

	public List<ImTag> getTags() {
		return tags;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeTypedList(tags);
	}

	public static final Parcelable.Creator<ImDimension> CREATOR = new Parcelable.Creator<ImDimension>() {
		public ImDimension createFromParcel(Parcel in) {
			// Reads back in writeToParcel's order, id then name then tags, filling a fresh list
			// through ImTag.CREATOR before building the dimension.
			int id = in.readInt();
			String name = in.readString();
			List<ImTag> tags = new ArrayList<ImTag>();
			in.readTypedList(tags, ImTag.CREATOR);
			return new ImDimension(id, name, tags);
		}

		public ImDimension[] newArray(int size) {
			return new ImDimension[size];
		}
	};
}

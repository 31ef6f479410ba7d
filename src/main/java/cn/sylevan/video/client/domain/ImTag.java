package cn.sylevan.video.client.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filter tag of a dimension. Two tags are equal when their ids are, so a tag that came back
 * through a Bundle is still found in its dimension's list.
 */
public class ImTag implements Parcelable {

	private int id;
	private String name;

	public ImTag(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// name is ignored, so tags with the same id but different names are equal.
		return o instanceof ImTag && ((ImTag) o).id == id;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, matching equals.
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<ImTag> CREATOR = new Parcelable.Creator<ImTag>() {
		public ImTag createFromParcel(Parcel in) {
			// Argument order matches the write order: id first, then name.
			return new ImTag(in.readInt(), in.readString());
		}

		public ImTag[] newArray(int size) {
			return new ImTag[size];
		}
	};
}

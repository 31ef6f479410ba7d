/*
 * Carries one sub-channel's id, name, icon and default-subscription flag through a Parcel. The
 * private Parcel constructor and writeToParcel must keep the same field order.
 */
package cn.sylevan.video.client.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sub-channel of a channel; ChannelFragment hands it to each SubChannelFragment in a Bundle.
 */
public class ImSubChannel implements Parcelable {

	private int id;
	private String name;
	private String icon;
	private boolean defaultSubscribed; // subscribed until the user chooses otherwise

	public ImSubChannel() {
	}

	/**
	 * Reads int, string, string, then a byte where any non-zero value means subscribed, which is
	 * exactly the order writeToParcel writes.
	 */
	private ImSubChannel(Parcel in) {
		id = in.readInt();
		name = in.readString();
		icon = in.readString();
		defaultSubscribed = in.readByte() != 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * icon has a setter but no getter, yet writeToParcel still writes it, so a sub-channel keeps
	 * its icon across a Bundle.
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isDefaultSubscribed() {
		return defaultSubscribed;
	}

	public void setDefaultSubscribed(boolean defaultSubscribed) {
		this.defaultSubscribed = defaultSubscribed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(icon);
		// Written as a single byte, 1 for true and 0 for false.
		dest.writeByte((byte) (defaultSubscribed ? 1 : 0));
	}

	public static final Parcelable.Creator<ImSubChannel> CREATOR = new Parcelable.Creator<ImSubChannel>() {
		public ImSubChannel createFromParcel(Parcel in) {
			return new ImSubChannel(in);
		}

		public ImSubChannel[] newArray(int size) {
			return new ImSubChannel[size];
		}
	};
}

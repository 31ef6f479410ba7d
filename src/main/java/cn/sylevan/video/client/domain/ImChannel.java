/*
 * Carries one channel, with its cover type as an int and its sub-channels, across a Bundle as a
 * Parcelable. writeToParcel and the private Parcel constructor must keep the same field order.
 * CREATOR is what Android calls to rebuild the channel.
 */
package cn.sylevan.video.client.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel from "pref-channels" with its sub-channels; it goes to FilterResultFragment in a
 * Bundle.
 */
public class ImChannel implements Parcelable {

	private int id;
	private String name;
	private String iconUrl;
	/**
	 * An ImCoverType ordinal.
	 */
	private int coverType;
	private boolean live;
	/**
	 * Starts as an empty list so the Parcel constructor has a list for readTypedList to fill.
	 * setSubChannels replaces it with the caller's own list, not a copy.
	 */
	private List<ImSubChannel> subChannels = new ArrayList<ImSubChannel>();

	public ImChannel() {
	}

	/**
	 * Reads in the order writeToParcel wrote: int, two strings, int, a byte that is non-zero for
	 * live, then the typed list. Changing one side alone misreads every later field.
	 */
	private ImChannel(Parcel in) {
		id = in.readInt();
		name = in.readString();
		iconUrl = in.readString();
		coverType = in.readInt();
		live = in.readByte() != 0;
		in.readTypedList(subChannels, ImSubChannel.CREATOR);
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

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getCoverType() {
		return coverType;
	}

	public void setCoverType(int coverType) {
		this.coverType = coverType;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public List<ImSubChannel> getSubChannels() {
		return subChannels;
	}

	public void setSubChannels(List<ImSubChannel> subChannels) {
		this.subChannels = subChannels;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeInt(coverType);
		dest.writeByte((byte) (live ? 1 : 0));
		dest.writeTypedList(subChannels);
	}

	public static final Parcelable.Creator<ImChannel> CREATOR = new Parcelable.Creator<ImChannel>() {
		public ImChannel createFromParcel(Parcel in) {
			return new ImChannel(in);
		}

		public ImChannel[] newArray(int size) {
			return new ImChannel[size];
		}
	};
}

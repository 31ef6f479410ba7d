/*
 * Pairs a subchannel id with a subscribed flag; the two constants give key names matching those
 * fields, and a new object starts unsubscribed with id 0.
 */
package cn.sylevan.video.client.domain;

public class ImSubscribe {
	public static final String SUBCHANNAEL_ID = "subchannelId";
	public static final String SUBSCRIBE = "subscribed";

	private int subchannelId;
	private boolean subscribed;

	public int getSubchannelId() {
		return subchannelId;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setSubchannelId(int subchannelId) {
		this.subchannelId = subchannelId;
	}

}

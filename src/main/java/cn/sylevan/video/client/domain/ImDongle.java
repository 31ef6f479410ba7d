package cn.sylevan.video.client.domain;

/**
 * A cast device found on the LAN: its id is the ssid it answers with.
 */
public class ImDongle {

	private String id;
	private String ip;

	/**
	 * Both values are fixed at construction; there are no setters.
	 */
	public ImDongle(String id, String ip) {
		this.id = id;
		this.ip = ip;
	}

	public String getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}
}

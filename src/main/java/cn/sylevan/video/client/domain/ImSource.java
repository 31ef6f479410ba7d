/*
 * Holds one video source's id, name, icon and play mode through plain getters and setters.
 */
package cn.sylevan.video.client.domain;

import cn.sylevan.video.client.domain.enums.ImPlayMode;

/**
 * A video source (site) from "pref-sources".
 */
public class ImSource {

	private int id;
	private String name;
	private String icon;
	/**
	 * Null until setPlayMode runs; EMBEDDED plays in the app's player, HTML on the source's web
	 * page.
	 */
	private ImPlayMode playMode;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public ImPlayMode getPlayMode() {
		return playMode;
	}

	public void setPlayMode(ImPlayMode playMode) {
		this.playMode = playMode;
	}
}

package cn.sylevan.video.client.domain.enums;

/**
 * How a source plays: in the app's own player, or on the source's web page.
 */
public enum ImPlayMode {
	EMBEDDED, HTML
}

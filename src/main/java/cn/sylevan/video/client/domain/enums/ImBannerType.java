package cn.sylevan.video.client.domain.enums;

/**
 * What a home banner opens. The server's "type" is an index into values(), so the order is the
 * server's.
 */
public enum ImBannerType {
	/**
	 * Add new kinds only at the end; moving one changes what each server index means.
	 */
	NORMAL_VIDEO, SHORT_VIDEO, TOPIC, WEB_PAGE
}

package cn.sylevan.video.client.domain.enums;

/**
 * Why a similar video is recommended; the server's "recommend-type" is an index into values(),
 * and the detail screen lists the higher ones first.
 */
public enum ImRecommendType {
	/**
	 * Keep this order: it is both the server's index and the listing rank, with HOT highest.
	 */
	NORMAL, RELATED, HOT
}

package cn.sylevan.video.client.domain.enums;

/**
 * Where a search result lives: in the catalog (INNER) or only on a site's web page (OUTTER). The
 * server's "scope" is an index into values().
 */
public enum ImScopeType {
	/**
	 * Index 0 is INNER and 1 is OUTTER; inserting a value would shift the server's meaning.
	 */
	INNER, OUTTER
}

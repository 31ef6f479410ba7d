/*
 * Fixed endpoints for the player: the local HTTP port, URL scheme prefixes, and the loopback
 * server address.
 */
package cn.sylevan.player.media.core;

public class Config {
	public final static int HTTP_PORT = 8131;  //端口号
	public final static String HTTP_URL_HEADER = "http://";
	public final static String DIV_URL_HEADER = "qdiv://";
	public final static String P2P_SERVER_URL = HTTP_URL_HEADER+"127.0.0.1:"+HTTP_PORT+"/";
}

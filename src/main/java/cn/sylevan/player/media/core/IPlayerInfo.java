/*
 * Callbacks a player uses to query or inform the component that hosts it.
 */
package cn.sylevan.player.media.core;

public abstract interface IPlayerInfo {

	 public int setFileIndexPosition(long indexPosition);

	  public int getDownloadSpeed();

	  public void onBarrageAction(int ver, int action, int duration);
}

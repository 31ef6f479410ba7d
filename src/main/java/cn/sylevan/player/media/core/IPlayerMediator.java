/*
 * Player-to-UI notifications covering buffering state, playback and download progress, preparation
 * with video size and duration, errors, closing, and barrage actions.
 */
package cn.sylevan.player.media.core;

import java.util.BitSet;

/**
 * 播放器监听者接口
 *
 */
public abstract interface IPlayerMediator {

	public void onBufferEnd();

	public void onBufferStart();

	public void onBuffering(int percent, int rate, int arg2);

	public void onPlayFinshed(int progress);

	public void onPlayProgress(int msec);

	public void onDownloadProgress(BitSet piecemap, int totalPieces);

	public void onPlayPrepared(int videoWidth, int videoHeight, int duration);

	public void onPlayError(int errno);

	  public void onPlayerClosed();

	  public void onBarrageAction(int ver, int action, int duration);
}

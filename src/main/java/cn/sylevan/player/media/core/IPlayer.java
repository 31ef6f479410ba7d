/*
 * Defines the playback contract that PlayerFactory returns for both its hardware and non-hardware
 * choices. It covers choosing a source, preparing, starting, pausing, seeking, binding a surface,
 * reading position, duration and video size, and releasing. Callers register one listener per
 * event kind through the setters. The implementation then calls each listener back with itself as
 * the player argument. Info codes declared here arrive as the what argument of onInfo.
 */
package cn.sylevan.player.media.core;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IPlayer {
	/**
	 * 701 and 702 equal Android MediaPlayer's buffering start and end info codes, so a what value
	 * relayed from MediaPlayer can be compared against either set.
	 */
	public final static int MEDIA_INFO_BUFFERING_START = 701;
	public final static int MEDIA_INFO_BUFFERING_END = 702;
	public final static int MEDIA_INFO_SERACH = 0x9999;

	/**
	 * Interface fields are implicitly public static final, so this is one object shared by every
	 * implementation and every caller of the interface.
	 */
	final static Object LOCK = new Object();


	  /**
	   * Members of an interface are implicitly public, so the nested interfaces declared without a
	   * modifier are as visible as the ones marked public.
	   */
	  static interface OnBufferingUpdateListener
	  {
	    public abstract void onBufferingUpdate(IPlayer player, int percent);
	  }

	  public static interface OnCompletionListener
	  {
	    public abstract void onCompletion(IPlayer player);
	  }

	  static interface OnCreatePreviewCompleteListener {
		public abstract void OnCreatePreviewComplete();
	  }


	  public static interface OnErrorListener
	  {
	    /**
	     * The boolean reports whether the error was handled; NativePlayer passes it straight back
	     * to MediaPlayer.
	     */
	    public abstract boolean onError(IPlayer player, int what, int extra);
	  }

	  public static interface OnInfoListener
	  {
	    public abstract boolean onInfo(IPlayer player, int what, int extra);
	  }

	  public static interface OnPreparedListener
	  {
	    public abstract void onPrepared(IPlayer player);
	  }

	  public static interface OnSeekCompleteListener
	  {
	    public abstract void onSeekComplete(IPlayer player);
	  }



	  static interface OnVideoSizeChangedListener
	  {
	    public abstract void onVideoSizeChanged(IPlayer player, int width, int height);
	  }

	  void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener);

	  void setOnCompletionListener(IPlayer.OnCompletionListener listener);

	  void setOnErrorListener(IPlayer.OnErrorListener listener);

	  void setOnInfoListener(IPlayer.OnInfoListener listener);

	  void setOnPreparedListener(IPlayer.OnPreparedListener listener);

	  void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener);

	  void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener);

	int screenshot(String path);

	int getPlayerVideoRate();

	public int getAudioData(byte[] data, int timeout);
	public int getPlayerAudioRate();

	public void close();

	public String getPlayerStat();

	public void playerDetach();

	public void startDrawFrame();

	public void postEventFromNative( int msg, int ext1, int ext2);

	  void start();

	  public void setPlayerService(IPlayerInfo info);

	int getCurrentPosition();

	int getDuration();

	int getVideoHeight();

	int getVideoWidth();

	boolean isPlaying();

	void pause();

	void prepare() throws IOException;

	void prepareAsync();

	void release();

	/**
	 * NativePlayer names this flag async and calls MediaPlayer.reset for either value.
	 */
	void reset(boolean reset);

	 void restart();

	void seekTo(int seek);

	/**
	 * NativePlayer passes playFlag along internally without using it to choose behaviour.
	 */
	void setDataSource(String path, int playFlag) throws IOException;

	void setDataSource(Context context, NativePlayerWrapper.PlayData data)
			throws IOException;

	void setDisplay(SurfaceHolder surfaceHolder);

	void createNetTaskThumbnail(String fileName);
}

/*
 * Adapts Android's MediaPlayer to IPlayer. Each call forwards to one MediaPlayer that the instance
 * creates and owns. The object also implements MediaPlayer's listener interfaces, so events come
 * back to it and are relayed to the matching IPlayer listener with this as the player.
 * MediaPlayer's usual order applies: setDataSource, then prepare or prepareAsync, then start, with
 * seeks and pauses valid only once prepared. After release the MediaPlayer is gone, and every
 * forwarding method returns early with 0, false or nothing.
 */
package cn.sylevan.player.media.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class NativePlayer
  implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, IPlayer
{
  public static final String TAG = "NativePlayer";
  public static final int PLAYER_PAUSE_COMPLETION = 24;
  /**
   * Set to null only by release; the null checks in every method turn calls after release into
   * no-ops rather than exceptions.
   */
  private MediaPlayer mMediaPlayer;
  /**
   * The callers' listeners; each is non-null exactly while this object is registered with
   * MediaPlayer for that event.
   */
  private IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
  private IPlayer.OnCompletionListener mOnCompletionListener;
  private IPlayer.OnErrorListener mOnErrorListener;
  private IPlayer.OnInfoListener mOnInfoListener;
  private IPlayer.OnPreparedListener mOnPreparedListener;
  private IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
  private IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

  /**
   * The field is always null on construction, so a new MediaPlayer is always created here.
   */
  public NativePlayer()
  {
    if (this.mMediaPlayer == null)
      this.mMediaPlayer = new MediaPlayer();
  }

  public int getCurrentPosition()
  {
    if (this.mMediaPlayer == null)
      return 0;
    return this.mMediaPlayer.getCurrentPosition();
  }

  public int getDuration()
  {
    if (this.mMediaPlayer == null)
      return 0;
    return this.mMediaPlayer.getDuration();
  }

  public int getVideoHeight()
  {
    if (this.mMediaPlayer == null)
      return 0;
    return this.mMediaPlayer.getVideoHeight();
  }

  public int getVideoWidth()
  {
    if (this.mMediaPlayer == null)
      return 0;
    return this.mMediaPlayer.getVideoWidth();
  }

  public boolean isPlaying()
  {
    if (this.mMediaPlayer == null)
      return false;
    return this.mMediaPlayer.isPlaying();
  }

  public void pause()
  {
    if (this.mMediaPlayer != null)
    {
      // The info event below is sent synchronously on the caller's thread right after
      // MediaPlayer.pause returns, not from a MediaPlayer callback.
      this.mMediaPlayer.pause();
      if (this.mOnInfoListener != null)
        this.mOnInfoListener.onInfo(this, PLAYER_PAUSE_COMPLETION, 0);
    }
  }

  public void prepare()
    throws IOException
  {
    if (this.mMediaPlayer == null)
      return;
    this.mMediaPlayer.prepare();
  }

  public void prepareAsync()
  {
    if (this.mMediaPlayer == null)
      return;
    this.mMediaPlayer.prepareAsync();
  }

  /**
   * Listeners are cleared before the MediaPlayer is released, so any late callback reaching the
   * relay methods below finds a null listener and returns. The instance is not reusable: later
   * setters store a listener but cannot register it.
   */
  public void release()
  {
    this.mOnBufferingUpdateListener = null;
    this.mOnCompletionListener = null;
    this.mOnErrorListener = null;
    this.mOnInfoListener = null;
    this.mOnPreparedListener = null;
    this.mOnSeekCompleteListener = null;
    this.mOnVideoSizeChangedListener = null;
    if (this.mMediaPlayer == null)
      return;
    this.mMediaPlayer.release();
    this.mMediaPlayer = null;
  }

  public void reset(boolean async)
  {
    if (this.mMediaPlayer == null)
      return;
    this.mMediaPlayer.reset();
  }

  /**
   * Resumes through the same MediaPlayer.start call as start, without preparing again, so it is
   * only valid from a prepared or paused state.
   */
  public void restart()
  {
    if (this.mMediaPlayer == null)
      return;
    this.mMediaPlayer.start();
  }

  public void seekTo(int msec)
  {
    if (this.mMediaPlayer == null)
      return;
    Log.d(TAG, " NativePlayer seekTo : " + msec);
    this.mMediaPlayer.seekTo(msec);
  }

  public void setDataSource(String playPath, int playFlag)
    throws IOException
  {
    // Null context and headers force the plain path-string overload of MediaPlayer.setDataSource.
    setDataSource(playPath, playFlag, null, null);
  }

  public void setDataSource(Context context, NativePlayerWrapper.PlayData data)
    throws IOException
  {
    // data must be non-null, since its fields are read unguarded; its headers are used only when
    // context is also non-null.
    setDataSource(data.path, data.playFlag, context, data.headers);
  }

  /**
   * NewApi is suppressed because the Uri-with-headers overload appeared in API 14; the version
   * check below keeps older devices on the path-string call.
   */
  @SuppressLint({"NewApi"})
  private void setDataSource(String playPath, int playFlag, Context context, Map<String, String> headers)
    throws IOException
  {
    Log.e("NativePlayer", "mPlayPath = " + playPath);
    // The path is logged before this check, so it is logged even after release.
    if (this.mMediaPlayer == null)
      return;
    // The Context/Uri overload needs a non-null context
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || context == null)
    {
      this.mMediaPlayer.setDataSource(playPath);
      return;
    }
    this.mMediaPlayer.setDataSource(context, Uri.parse(playPath), headers);
  }

  public void setDisplay(SurfaceHolder sh)
  {
    if (this.mMediaPlayer == null)
      return;
    this.mMediaPlayer.setDisplay(sh);
  }

  /**
   * Stores the listener, then registers this object with MediaPlayer only for a non-null listener
   * and unregisters on null. MediaPlayer therefore calls the relay method below only while a
   * caller listener exists. If called after release, the listener is stored but never wired.
   */
  public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener)
  {
    this.mOnBufferingUpdateListener = listener;
    if (this.mMediaPlayer == null)
      return;
    if (listener == null)
    {
      this.mMediaPlayer.setOnBufferingUpdateListener(null);
      return;
    }
    this.mMediaPlayer.setOnBufferingUpdateListener(this);
  }

  /**
   * Same store-then-register pattern as setOnBufferingUpdateListener.
   */
  public void setOnCompletionListener(IPlayer.OnCompletionListener listener)
  {
    this.mOnCompletionListener = listener;
    if (this.mMediaPlayer == null)
      return;
    if (listener == null)
    {
      this.mMediaPlayer.setOnCompletionListener(null);
      return;
    }
    this.mMediaPlayer.setOnCompletionListener(this);
  }

  public void setOnErrorListener(IPlayer.OnErrorListener listener)
  {
    this.mOnErrorListener = listener;
    if (this.mMediaPlayer == null)
      return;
    if (listener == null)
    {
      this.mMediaPlayer.setOnErrorListener(null);
      return;
    }
    this.mMediaPlayer.setOnErrorListener(this);
  }

  public void setOnInfoListener(IPlayer.OnInfoListener listener)
  {
    this.mOnInfoListener = listener;
    if (this.mMediaPlayer == null)
      return;
    if (listener == null)
    {
      this.mMediaPlayer.setOnInfoListener(null);
      return;
    }
    this.mMediaPlayer.setOnInfoListener(this);
  }

  public void setOnPreparedListener(IPlayer.OnPreparedListener listener)
  {
    this.mOnPreparedListener = listener;
    if (this.mMediaPlayer == null)
      return;
    if (listener == null)
    {
      this.mMediaPlayer.setOnPreparedListener(null);
      return;
    }
    this.mMediaPlayer.setOnPreparedListener(this);
  }

  public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener)
  {
    this.mOnSeekCompleteListener = listener;
    if (this.mMediaPlayer == null)
      return;
    if (listener == null)
    {
      this.mMediaPlayer.setOnSeekCompleteListener(null);
      return;
    }
    this.mMediaPlayer.setOnSeekCompleteListener(this);
  }

  public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener)
  {
    this.mOnVideoSizeChangedListener = listener;
    if (this.mMediaPlayer == null)
      return;
    if (listener == null)
    {
      this.mMediaPlayer.setOnVideoSizeChangedListener(null);
      return;
    }
    this.mMediaPlayer.setOnVideoSizeChangedListener(this);
  }

  public void start()
  {
    if (this.mMediaPlayer == null)
      return;
    Log.d(TAG, "start");
    this.mMediaPlayer.start();
  }

  /**
   * Each relay method swaps the MediaPlayer argument for this, so listeners only ever see the
   * IPlayer.
   */
  public void onBufferingUpdate(MediaPlayer mp, int percent)
  {
    if (this.mOnBufferingUpdateListener == null)
      return;
    Log.i("NativePlayer", " --------------- onBufferingUpdate percent = " + percent + " ------------");
    this.mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
  }

  public void onCompletion(MediaPlayer mp)
  {
    if (this.mOnCompletionListener == null)
      return;
    this.mOnCompletionListener.onCompletion(this);
  }

  /**
   * Returning false with no listener tells MediaPlayer the error was unhandled, and MediaPlayer
   * then calls onCompletion.
   */
  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    if (this.mOnErrorListener == null)
      return false;
    Log.i("NativePlayer", " ------------ onError hard decode error what = " + what + " arg1 = " + extra + " ------------");
    return this.mOnErrorListener.onError(this, what, extra);
  }

  /**
   * With no listener the info event is dropped and false is returned.
   */
  public boolean onInfo(MediaPlayer mp, int what, int extra)
  {
    if (this.mOnInfoListener == null)
      return false;
    Log.i("NativePlayer", " ------------ onInfo what = " + what + " arg1 = " + extra + " ------------");
    return this.mOnInfoListener.onInfo(this, what, extra);
  }

  public void onPrepared(MediaPlayer mp)
  {
    if (this.mOnPreparedListener == null)
      return;
    Log.i("NativePlayer", "onPrepared");
    this.mOnPreparedListener.onPrepared(this);
  }

  public void onSeekComplete(MediaPlayer mp)
  {
    if (this.mOnSeekCompleteListener == null)
      return;
    this.mOnSeekCompleteListener.onSeekComplete(this);
  }

  public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
  {
    if (this.mOnVideoSizeChangedListener == null)
      return;
    Log.i("NativePlayer", "onVideoSizeChanged");
    this.mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
  }

  /**
   * close and the IPlayer methods after it either do nothing or return constants: 0 for audio data
   * and rates, -10 from screenshot, and null from getPlayerStat.
   */
  public void close()
  {
  }

	@Override
	public int getAudioData(byte[] data, int timeout) {
		return 0;
	}

	@Override
	public void setPlayerService(IPlayerInfo info) {

	}

	@Override
	public void playerDetach() {

	}

	@Override
	public int screenshot(String path) {
		return -10;
	}

	@Override
	public void createNetTaskThumbnail(String fileName) {

	}

	@Override
	public void startDrawFrame() {

	}

	@Override
	public String getPlayerStat() {
		return null;
	}

	@Override
	public int getPlayerVideoRate() {
		return 0;
	}

	@Override
	public int getPlayerAudioRate() {
		return 0;
	}

	@Override
	public void postEventFromNative(int msg, int ext1, int ext2) {

	}
}

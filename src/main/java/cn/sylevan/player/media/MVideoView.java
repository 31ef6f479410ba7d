/*
 * Wraps a native player in a view: it builds a SurfaceView inside the container, hands that view's
 * holder to a NativePlayerWrapper, and turns the wrapper's mediator callbacks into calls on the
 * public listeners. Public times use units 1000 times coarser than the native ones: start and
 * seekTo multiply by 1000, while progress, duration and position divide by 1000. The surface
 * holder field is shared state: the surface callbacks, resetRatio and the background pause and
 * resume pair all rewrite it and pass it back to the player. Before playback has started, pause
 * and resume only record whether playback may begin.
 */
package cn.sylevan.player.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.sylevan.player.media.core.IPlayer;
import cn.sylevan.player.media.core.IPlayerMediator;
import cn.sylevan.player.media.core.NativePlayerWrapper;
import cn.sylevan.player.media.widget.PlayerContainerView;

import java.util.BitSet;
import java.util.Map;

public class MVideoView extends PlayerContainerView {
	private static final String TAG = "MVideoView";
	public interface OnPreparedListener {
		/**
		 * called when media has been prepared
		 */
		void onPrepared(int videoWidth, int videoHeight, int duration);
	}

	public interface OnCompletionListener {
		/**
		 * This callback is invoked when the end of a media source has been
		 * reached during playback.
		 */
		void onCompletion();
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int bufferCache);
		
		void onBufferStart();
		
		void onBufferEnd();
	}

	public interface OnErrorListener {
		/** Unspecified media player error. */
		static int ERROR_FINISH = 0;
		/** 硬解错误切换软解 */
		static int ERROR_HARDWARE = 1;
		/** 声音设备无数据或者格式错误 */
		static int ERROR_NO_DATA = 5;
		/** 文件损坏或者无法播放 */
		static int ERROR_STREAM = 6;
		/**
		 * Called to indicate an error.
		 * 
		 * @param what
		 *            the type of error that has occurred
		 * @param extra
		 *            an extra code, specific to the error.
		 * @return True if the method handled the error, false if it didn't.
		 */
		boolean onError(int what, int extra);
	}

	public interface OnPlayProgressListener {
		void onPlayProgress(int time);
	}
	
	/**
	 * Created in initData during construction, so it is non-null afterwards; most methods use it
	 * without a null check.
	 */
	NativePlayerWrapper mPlayer;

	OnPreparedListener mPreparedListener;
	OnCompletionListener mCompletionListener;
	OnPlayingBufferCacheListener mBufferCacheListener;
	OnErrorListener mErrorListener;
	OnPlayProgressListener mPlayProgressListener;
	private SurfaceView mSurfaceView;
	/**
	 * Replaced whenever a new SurfaceView is built or resetRatio runs, and handed to the player
	 * each time.
	 */
	SurfaceHolder mSurfaceHolder;
	boolean mSurfaceCreated = false;
	
	protected int mVideoWidth;
	protected int mVideoHeight;
	/**
	 * Size captured at the first changed layout and restored by setFullScreen(false); 0 means
	 * nothing has been captured yet.
	 */
	private int mMinWith  = 0;
	private int mMinHeigth = 0;
	/**
	 * True selects ratio model 0 in resetRatio, false selects model 1.
	 */
	private boolean mIsVideoHaveBlackMode = true;

	public MVideoView(Context context) {
		this(context, null);
	}

	public MVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initData(false);
	}

	/**
	 * Each callback is skipped when its listener is null; errors always reach the listener with
	 * extra set to 0.
	 */
	IPlayerMediator mPlayerMediator = new IPlayerMediator() {

		public void onPlayError(int errCode) {
			if (mErrorListener != null)
				mErrorListener.onError(errCode, 0);
		}

		@Override
		public void onPlayProgress(int msec) {
			if (mPlayProgressListener != null) {
				// Integer division truncates, e.g. 65432 becomes 65, matching the scale that start
				// and seekTo multiply by.
				mPlayProgressListener.onPlayProgress(msec/1000);
			}
		}

		@Override
		public void onPlayPrepared(int videoWidth, int videoHeight, int duration) {
			Log.d(TAG, "onPlayPrepared width: " + videoWidth + " height: " + videoHeight);
			// The sizes are stored before the listener runs, so a later resetRatio lays out with
			// the prepared dimensions instead of 0.
			mVideoHeight = videoHeight;
			mVideoWidth = videoWidth;
			if (mPreparedListener != null) {
				mPreparedListener.onPrepared(videoWidth, videoHeight, duration/1000);
			}
		}

		@Override
		public void onPlayFinshed(int progress) {
			if (mCompletionListener != null) {
				mCompletionListener.onCompletion();
			}
		}

		@Override
		public void onDownloadProgress(BitSet piecemap, int totalPieces) {
		}

		@Override
		public void onBarrageAction(int ver, int action, int duration) {
		}

		@Override
		public void onBufferStart() {
			if (mBufferCacheListener != null) {
				mBufferCacheListener.onBufferStart();
			}
		}

		// 缓存状态
		@Override
		public void onBuffering(int buffPercent, int speed, int accSpeed) {
			if (mBufferCacheListener != null) {
				mBufferCacheListener.onPlayingBufferCache(buffPercent);
			}
		}

		// 缓存结束
		@Override
		public void onBufferEnd() {
			if (mBufferCacheListener != null) {
				mBufferCacheListener.onBufferEnd();
			}

		}

		@Override
		public void onPlayerClosed() {
		}

	};

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs once, unless the first layout measured a width of 0; this size becomes the one
		// restored after full screen.
		if(changed && mMinWith == 0) {
			mMinWith = getWidth();
			mMinHeigth = getHeight();
			setContainerViewSize(getWidth(), getHeight());
		}
		Log.d(TAG, "onLayout changed:" + changed + ",wh:" + getWidth() + "," + getHeight() + ",mMinWith:" + mMinWith);
	}

	SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.d(TAG, "surfaceChanged holder: " + holder + " format: " + format + " width: " + width + " height: " + height);
			// If the native side is waiting for a surface, every thread blocked on IPlayer.LOCK is
			// woken, and then the flag is cleared.
			if(NativePlayerWrapper.isWaiting){
				synchronized (IPlayer.LOCK) {
					IPlayer.LOCK.notifyAll();
				}
				NativePlayerWrapper.isWaiting = false;
			}
			// Reapplies the ratio model and gives the current holder back to the player after any
			// size or format change.
			resetRatio();
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated holder: " + holder);
			// The player gets the holder as soon as it exists, before any surfaceChanged call.
			mSurfaceCreated = true;
			mSurfaceHolder = holder;
			mPlayer.setSurfaceHolder(holder);
			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed holder: " + holder);
			mSurfaceCreated = false;
		}

	};

	/**
	 * The result is whether the native library loaded.
	 */
	public static boolean isSupportCPU(Context context) {
		return NativeVideoPlayer.loadLibrary(context);
	}
	public void setFullScreen(boolean isFullScreen) {
		// Full screen passes 0 by 0 to the container, while leaving full screen passes the
		// captured size, which is also 0 by 0 if no layout has happened yet.
		if(isFullScreen){
			setContainerViewSize(0, 0);
		}else{
			setContainerViewSize(mMinWith, mMinHeigth);
		}
	}
	
	public int getMinWidth() {
		return mMinWith;
	}
	public int getMinHeight() {
		return mMinHeigth;
	}

	public int getCurrentPosition() {
		// Returns 0 until the wrapper has created its native player.
		return mPlayer.mNativePlayer != null ? mPlayer.mNativePlayer.getCurrentPosition() / 1000 : 0;
	}

	public int getDuration() {
		return mPlayer.mNativePlayer != null ? mPlayer.mNativePlayer.getDuration() / 1000 : 0;
	}

	public int getVideoHeight() {
		return mPlayer.mNativePlayer != null ? mPlayer.mNativePlayer.getVideoHeight() : 0;
	}

	public int getVideoWidth() {
		return mPlayer.mNativePlayer != null ? mPlayer.mNativePlayer.getVideoWidth() : 0;
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public void pause() {
		Log.d(TAG, "pause: " + mPlayer.isStartPlay());
		// Before playback has started there is nothing to pause, so only the flag that lets
		// playback begin is cleared.
		if(mPlayer.isStartPlay()) {
			mPlayer.pause();
		}else{
			mPlayer.setCanStartPlay(false);
		}
	}

	public void resume() {
		Log.d(TAG, "resume: " + mPlayer.isStartPlay());
		if(mPlayer.isStartPlay()) {
			mPlayer.resumePlay();
		}else{
			mPlayer.setCanStartPlay(true);
		}
	}

	public void setVideoSize(int width, int height) {
		setContainerViewSize(width, height);
	}

	public void seekTo(int msec) {
		if (mPlayer.mNativePlayer != null) {
			// Example: seekTo(30) asks the native player for 30000. The call is ignored while no
			// native player exists.
			mPlayer.mNativePlayer.seekTo(msec * 1000);
		}
	}
	
	public void setDecodeMode(boolean isHardWare) {
		// Changing the mode resets playback, detaches the surface, re-creates the player with the
		// new decoder, and then reattaches the same holder; asking for the current mode does
		// nothing.
		if(isHardWare != isDecodeHardware()) {
			reset();
			mPlayer.setSurfaceHolder(null);
			mPlayer.initPlayer(isHardWare);
			mPlayer.setSurfaceHolder(mSurfaceHolder);
		}
	}

	public void close() { 
		// The callback is removed first, so this view gets no more surface events while the view
		// is taken away and the player is closed.
		mSurfaceHolder.removeCallback(mSurfaceCallback);
		removeSurfaceView();
		mPlayer.close(true);
	}

	public void reset() { 
		Log.d(TAG, "reset");
		if(mPlayer != null) 
			mPlayer.reset();
	}

	public boolean isDecodeHardware() {
		return mPlayer.isDecodeHardware();
	}

	public void setVideoScalingMode(boolean isVideoHaveBlackMode) {
		mIsVideoHaveBlackMode = isVideoHaveBlackMode;
		resetRatio();

	}

	/**
	 * @param path 播放路径
	 * @param startPosition 播放的起始时间
	 */
	public void start(String path, int startPosition){
		start(path, startPosition, null);
	}
	
	public void start(String path, int startPosition, Map<String, String> headers){
		start(path, startPosition, headers, false);
	}
	
	public void start(String path, int startPosition, Map<String, String> headers, boolean liveStream) {
		Log.d(TAG, "start play path: " + path + " mSurfaceCreated: " + mSurfaceCreated);
		// A null result means the path was null or a content URI could not be resolved, and
		// nothing is played.
		String playPath = resolvePlayPath(path);
		if (playPath == null) {
			Log.e(TAG, "start 无此文件");
			return;
		}

		Log.d(TAG, "isSurfaceCreated:" + mSurfaceCreated + ",isStartPlay:" + mPlayer.isStartPlay());

		NativePlayerWrapper.PlayData playData = new NativePlayerWrapper.PlayData();
		playData.path = playPath;
		// Flag 1 marks a live stream, and 0 marks anything else.
		playData.playFlag = liveStream?1:0;
		playData.headers = headers;
		
		mSurfaceView.setVisibility(INVISIBLE);
		mSurfaceView.setVisibility(VISIBLE);
		
		// The start position and play data are set on a freshly reset player, so each start
		// replaces whatever was playing.
		mPlayer.reset();
		int stTime = 0;
		// Example: 90 becomes 90000. Zero or a negative value starts from 0.
		if (startPosition > 0) {
			stTime = startPosition * 1000;
		}
		mPlayer.setStartPosition(stTime);
		mPlayer.startPlay(playData);
	}
	
	public void pauseToBackground() {
		Log.d(TAG, "pauseToBackground isStartPlay: " + mPlayer.isStartPlay());
		if(mPlayer.isStartPlay()) {
			
			// Playback is paused before the holder is detached, so the player stops drawing before
			// it loses its surface.
			mPlayer.pause();
			mPlayer.removeSurfaceHolder();
			// On API 18 and above, the SurfaceView itself is removed too, and resumeFromBackground
			// builds a new one.
			if(isJellyBeanMr2()){
				removeSurface();
			}
		}else{
			mPlayer.setCanStartPlay(false);
		}
	}
	
	public void resumeFromBackground() {
		Log.d(TAG, "resumeFromBackground isStartPlay: " + mPlayer.isStartPlay());
		if(mPlayer.isStartPlay()) {
			if(isJellyBeanMr2()){
				// Builds a new SurfaceView and holder to replace the one removed in
				// pauseToBackground.
				reInitSurface();
			}
			mPlayer.setSurfaceHolder(mSurfaceHolder);
			mPlayer.resumePlay();
		}else{
			mPlayer.setCanStartPlay(true);
		}
	}

	public static String getVersion(Context context) {
		if (isSupportCPU(context)) {
			// The player part of the version string is shown only after the native library loads;
			// otherwise "error" is used.
			return "SDK V1.1 , Player V" + NativeVideoPlayer.getVersion();
		} else {
			return "SDK V1.1 , Player V" + "error";
		}
	}
	
	public void setOnCompletionListener(OnCompletionListener listener) {
		mCompletionListener = listener;
	}
	
	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}
	
	public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener listener) {
		mBufferCacheListener = listener;
	}
	
	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}
	
	public void setOnPlayProgressListener(OnPlayProgressListener listener) {
		mPlayProgressListener = listener;
	}
	
	/**
	 * The order matters: the wrapper must exist and have its mediator before initSurface registers
	 * callbacks that call mPlayer. The constructor passes false here, so the view starts with
	 * software decoding.
	 */
	private void initData(boolean isDecodeHardware) {
		Log.d(TAG, "initData");
		NativeVideoPlayer.loadLibrary(getContext());
		setBackgroundColor(Color.BLACK);
		mPlayer = new NativePlayerWrapper(getContext(), false);
		mPlayer.initPlayer(isDecodeHardware);
		mPlayer.setPlayerMediator(mPlayerMediator);
		initSurface();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
		resetRatio();
		
	}

	private void releasePlayer() { 
		Log.d(TAG, "releasePlayer");
		mSurfaceHolder.removeCallback(mSurfaceCallback);
		mPlayer.close(true);
	}

	protected void resetRatio() {
		Log.d(TAG, "resetRatio");
		// Uses the last prepared video size, which is 0 by 0 before any media has been prepared.
		// The holder is fetched again from the current SurfaceView so the player follows a rebuilt
		// surface.
		setRatioModel(mIsVideoHaveBlackMode?0:1, mVideoWidth, mVideoHeight);
		mSurfaceHolder = mSurfaceView.getHolder();
		mPlayer.setSurfaceHolder(mSurfaceHolder);
		
	}

	private void removeSurface() {
		removeSurfaceView();
		mSurfaceHolder.removeCallback(mSurfaceCallback);
	}

	protected void closePurely() {
		Log.d(TAG, "closePurely");
		// Safe to call before mPlayer exists; nothing happens then.
		if (mPlayer != null) {
			mPlayer.closePurely();
		}
	}
	
	private boolean isJellyBeanMr2(){  
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;  
	}

	private void reInitSurface() {
		// The old holder's callback is removed before initSurface replaces the holder, so the
		// discarded surface no longer reports to this view.
		mSurfaceHolder.removeCallback(mSurfaceCallback);
		initSurface();
		mPlayer.setSurfaceHolder(mSurfaceHolder);
	}
	
	private void initSurface() {
		mSurfaceView = new SurfaceView(getContext());
		mSurfaceHolder = mSurfaceView.getHolder();
		
		// The callback is registered after the view is added; surfaceCreated later hands the new
		// holder to the player.
		addSurfaceView(mSurfaceView, 0);
		mSurfaceHolder.addCallback(mSurfaceCallback);
		
	}
	
	public void resetNativeSurface() {
		// Detaches the holder and attaches it again, so the native side is given the current
		// surface anew.
		if(mPlayer != null) {
			mPlayer.removeSurfaceHolder();
			mPlayer.setSurfaceHolder(mSurfaceHolder);
		}
	}
	
	private String resolvePlayPath(final String path) { 
		// Paths that are not content URIs are returned unchanged, e.g. "/sdcard/a.mp4" comes back
		// as is.
		if (path == null) {
			return null;
		}

		if (!path.startsWith("content://")) {
			return path;
		}

		String playPath = null;
		ContentResolver resolver = getContext().getContentResolver();
		Cursor cursor = null;
		try {
			// A content URI is mapped to its "_data" column.
			cursor = resolver.query(Uri.parse(path), new String[] { "_data" }, null, null, null);
			if (cursor != null) {
				// An empty result yields null; a null cursor keeps the URI itself; any exception
				// also yields null.
				if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
					playPath = null;
				} else {
					playPath = cursor.getString(0);

				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} else {
				// no cursor: keep the original path
				playPath = path;
			}
		} catch (Exception e) {
			playPath = null;
		}

		return playPath;
	}

}

/*
 * Wraps an IPlayer and runs every playback command on a private HandlerThread. Player callbacks
 * are turned into messages for a main-looper handler, which forwards them to an IPlayerMediator.
 * Public control methods mostly just enqueue a message, and the matching perform* method does the
 * work on the worker. Playback begins only after the player has prepared and the video size is
 * known, so onPrepared and onVideoSizeChanged meet in preparedToPlay. Buffering start and end
 * notices are paired through one atomic flag. initPlayer must come before startPlay, because a
 * play request with no player sets no data source.
 */
package cn.sylevan.player.media.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.sylevan.player.media.NativeVideoPlayer;
import cn.sylevan.player.media.utils.DivUtil;
import cn.sylevan.player.media.utils.FileType;
import cn.sylevan.player.media.utils.HandlerUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The wrapper is its own listener for every IPlayer callback. setListener registers it on each new
 * player, and setUnListener removes it before the player is replaced or freed.
 */
public class NativePlayerWrapper implements IPlayer.OnBufferingUpdateListener, IPlayer.OnCompletionListener,
        IPlayer.OnErrorListener, IPlayer.OnInfoListener, IPlayer.OnPreparedListener,
        IPlayer.OnSeekCompleteListener, IPlayer.OnVideoSizeChangedListener, IPlayerInfo {

    public static final String TAG = "NativePlayerWrapper";

    /**
     * Error codes passed to IPlayerMediator.onPlayError through MSG_NOTIFY_ERROR. onError,
     * setDataSourceToPlay and performScreenShot choose among them.
     */
    public static final int ERROR_FINISH = 0;
    public static final int ERROR_HARD_DECODE = 1;
    public static final int ERROR_P2P_FINISH = 2;
    public static final int ERROR_SCREENSHORT_OTHER = 3;
    public static final int ERROR_SCREENSHORT_HARDWARE = 4;
    public static final int ERROR_NO_DATA = 5;
    public static final int ERROR_P2P_CACHE_REMOVED = 6;

    /**
     * Codes for messages sent to mWorkerHandler. Because the worker has one looper, these commands
     * run one at a time in the order they were sent.
     */
    private static final int MSG_START_PLAY = 0;
    private static final int MSG_RESUME_PLAY = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_SEEK = 3;
    private static final int MSG_RESET = 4;
    private static final int MSG_CLOSE = 5;
    private static final int MSG_REMOVE_SURFACEHOLDER = 6;
    private static final int MSG_SCREENSHOT = 7;
    private static final int MSG_CREATE_THUMBNAIL = 8;
    private static final int MSG_P2P_INITED = 9;

    /**
     * The MSG_NOTIFY_* codes handled by MainHandler each map to one IPlayerMediator callback on
     * the main thread. MSG_REFRESH_PROGRESS is the worker's self-rescheduling progress tick.
     */
    private static final int MSG_NOTIFY_PROGRESS = 10;
    private static final int MSG_NOTIFY_BUFFER_START = 11;
    private static final int MSG_NOTIFY_BUFFER_END = 12;
    private static final int MSG_NOTIFY_BUFFERING = 13;
    private static final int MSG_NOTIFY_ERROR = 14;
    private static final int MSG_NOTIFY_FINISHED = 15;
    private static final int MSG_NOTIFY_DOWNLOAD_PROGRESS = 16;
    private static final int MSG_NOTIFY_PREPARED = 17;
    private static final int MSG_REFRESH_PROGRESS = 18;
    private static final int MSG_REPLAY_CACHE_REMOVED = 19;
    private static final int MSG_BARRAGE_ACTION = 19;
    private static final int MSG_NOTIFY_CLOSED = 20;

    /**
     * Sent by closePurely. It closes the player but keeps the instance and its listeners.
     */
    private static final int MSG_CLOSE_PURELY = 51;

    /**
     * Values passed as bufType to notifyBufferStart: CREATE_TASK for the P2P and Qdiv paths when a
     * play starts, OTHER for plain http and for stalls.
     */
    private static final int BUFFER_TYPE_OTHER = 0;
    private static final int BUFFER_TYPE_CREATE_TASK = 1;

    private static final long UPDATE_PROGRESS_INTERVAL = 1000;// 更新触发时间间隔
    /**
     * Static, so every wrapper shares it. onVideoSizeChanged sets it to true when the player is a
     * NativeVideoPlayer, and this class never sets it back to false.
     */
    public static boolean isWaiting = false;

    /**
     * One playback request. startPlay enqueues it, and performStartPlay keeps it as
     * mCurrentPlayData and hands it whole to IPlayer.setDataSource; path must be non-null or the
     * request is dropped.
     */
    public static class PlayData {

        public long createTime = -1;
        public boolean isPrivate = false;
        public int playFlag = 0;
        public String refUrl;
        public String refTitle;
        public Map<String, String> headers;
        public int fromType;
        public String path;
    }

    /**
     * Receives every notification on the main thread. release sets it to null, and MainHandler
     * then drops any message still arriving.
     */
    private IPlayerMediator mPlayerMediator;

    /**
     * Bound to the context's main looper. Mediator callbacks and setFixedSize run through it.
     */
    private Handler mMainHandler;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    /**
     * initPlayer replaces it and releasePlayer sets it to null. Nearly every method checks for
     * null first, because a command can arrive before initPlayer or after a close.
     */
    public IPlayer mNativePlayer;
    private Context mContext;
    /**
     * A single instance reused by every MSG_NOTIFY_BUFFERING. The main thread reads whatever
     * percent it holds when the message is handled, not when it was sent.
     */
    private BufferData mBufferData = new BufferData();
    private int mRefreshCount = 0;
    /**
     * Read when preparedToPlay starts playback. resetVariables does not clear it, so it also
     * applies to later plays until it is set again.
     */
    private volatile int mStartPosition = 0;
    /**
     * Both this and mVideoSizeKnown must be true for playback to start. Whichever of onPrepared or
     * onVideoSizeChanged comes second calls preparedToPlay.
     */
    private volatile boolean mHasPrepared = false;
    private volatile boolean mVideoSizeKnown = false;
    /**
     * preparedToPlay checks and sets this, so a second trigger does not start the player twice.
     * Reset, close and releasePlayer clear it.
     */
    private volatile boolean mStartPlay = false;       // 视频准备好之后是否已经播放
    private boolean mHasInitPlayer = false;       // 是否已经初始化播放器实例

    private volatile SurfaceHolder mSurfaceHolder;
    /**
     * Volatile because the caller sets it while a player callback thread reads it in
     * preparedToPlay.
     */
    private volatile boolean mCanStartPlay = true;    //客户端是否可以开始播放视频了

    /**
     * The last position seen by refreshPlayProgress. An unchanged position between two ticks
     * counts as a P2P stall.
     */
    private int mCurrentProgress = 0;                 // 当前的播放进度
    private String mCurrentPlayPath = null;
    private PlayData mCurrentPlayData = null;
    private boolean mIsPlayQvod = false;
    /**
     * While false, a P2P play counts as still downloading for needShowBufferInfo and for stall
     * detection.
     */
    private volatile boolean mIsDownloadComplete = false;
    private boolean mIsHardDecode = false;

    /**
     * Makes buffering notices happen only on a change of state, so the mediator never gets two
     * BUFFER_STARTs without a BUFFER_END between them.
     */
    private AtomicBoolean mOnBuffering = new AtomicBoolean(false);
    private boolean mPlayFromOutside = false;
    /**
     * performSeekTo sets it and notifyBufferEnd clears it.
     */
    private boolean mSeeking = false;

    public NativePlayerWrapper(Context context, boolean playFromOutside) {
        // Starts the worker thread at once. It keeps running until release quits it, either
        // directly or through close(true).
        Log.d(TAG, "NativePlayerWrapper playFromOutside: " + playFromOutside);
        mContext = context;
        mMainHandler = new MainHandler(context.getMainLooper());
        mWorkerThread = new HandlerThread(TAG);
        mWorkerThread.start();
        mWorkerHandler = new WorkerHandler(mWorkerThread.getLooper());
        mPlayFromOutside = playFromOutside;
    }

    public void setPlayerMediator(IPlayerMediator playerMediator) {
        // May be set at any time. Messages already queued use whatever mediator is set when they
        // are handled on the main thread.
        mPlayerMediator = playerMediator;
    }

    public void setCanStartPlay(boolean canStartPlay) {
        // Changing it neither pauses nor resumes a running play. It is read only when
        // preparedToPlay starts one.
        mCanStartPlay = canStartPlay;
    }

    public boolean isStartPlay() {
        return mStartPlay;
    }

    public boolean isPlaying() {
        // Runs on the caller's thread and asks the player directly, not through the worker queue.
        return mNativePlayer != null && mNativePlayer.isPlaying();
    }

    public boolean hasInitPlayer() {
        return mHasInitPlayer;
    }

    /**
     * 初始化播放器
     *
     * @param isHardware 是否硬解
     */
    public void initPlayer(boolean isHardware) {
        // Runs on the calling thread. It first unhooks callbacks from any previous player so that
        // player's events stop reaching this wrapper. It then gets a hardware or software IPlayer
        // from PlayerFactory and registers this wrapper as its service and listener.
        Log.d(TAG, "initPlayer isHardware : " + isHardware);
        setUnListener();
        this.mIsHardDecode = isHardware;
        mNativePlayer = PlayerFactory.getInstance(mIsHardDecode);
        Log.d(TAG, "initPlayer mNativePlayer : " + mNativePlayer);
        mNativePlayer.setPlayerService(this);
        setListener();
        mHasInitPlayer = true;
    }

    public boolean isDecodeHardware() {
        return mIsHardDecode;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "setSurfaceHolder: " + surfaceHolder);
        // Stored so that performReset, onVideoSizeChanged and preparedToPlay can set it on the
        // player again later. It is applied at once only when a player exists, and an
        // IllegalArgumentException is logged, not thrown.
        mSurfaceHolder = surfaceHolder;
        if (mNativePlayer != null) {
            try {
                mNativePlayer.setDisplay(surfaceHolder);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "setSurfaceHolder error", e);
            }
        }
    }

    public void removeSurfaceHolder() {
        // Detaches the player on the worker through playerDetach. mSurfaceHolder is kept, so a
        // later reset or prepare sets it on the player again.
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_REMOVE_SURFACEHOLDER);
    }

    public void release() {
        // Quits the worker looper, drops the queued messages on both handlers and removes the
        // mediator, so no notification reaches the caller after this. close(true) calls it on the
        // worker.
        Log.d(TAG, "release");
        if (mWorkerThread != null) {
            mWorkerThread.quit();
        }
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacksAndMessages(null);
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        mPlayerMediator = null;
    }

    /**
     * This runs on the worker thread: from performClose, and posted there by onError for a
     * hardware decode error.
     */
    public void releasePlayer() {
        Log.d(TAG, "releasePlayer : " + mNativePlayer);
        // Listeners and the service are removed before release, so a freed player cannot call back
        // into this wrapper. The flags are then cleared so the next initPlayer and startPlay start
        // from a clean state.
        if (mNativePlayer != null) {
            setUnListener();
            mNativePlayer.setPlayerService(null);
            mNativePlayer.release();
            mNativePlayer = null;
        }
        mHasInitPlayer = false;
        mStartPlay = false;
        mCurrentProgress = 0;
    }

    public void setStartPosition(int startPosition) {
        Log.d(TAG, "setStartPosition startPosition:" + startPosition);
        // Example: with 30000 set, preparedToPlay calls seekTo(30000) before start. Zero or a
        // negative value means no seek.
        this.mStartPosition = startPosition;
    }

    /**
     * 启动视频播放
     */
    public void startPlay(PlayData playData) {
        Log.i(TAG, "startPlay  data = " + playData);
        // A request with null data or a null path is dropped here without any notification. Any
        // other request is enqueued.
        if (playData != null && playData.path != null) {
            HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_START_PLAY, playData);
        }
    }

    public void seekTo(int msec, int accurate) {
        // The two values are packed into an Integer array and unpacked on the worker as args[0]
        // and args[1].
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_SEEK, new Integer[] { msec, accurate });
    }

    public void pause() {
        // Enqueued, so it takes effect only after any command sent before it, such as a pending
        // start.
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_PAUSE);
    }

    public void resumePlay() {
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_RESUME_PLAY);
    }

    public void reset() {
        // Resets the player on the worker but keeps the instance, so a new startPlay can reuse it.
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_RESET);
    }

    public void closePurely() {
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_CLOSE_PURELY);
    }

    private void performClosePurely() {
        // Clearing mStartPlay lets the next prepare start playback again. The tick is stopped
        // first so it stops reading a closing player.
        Log.d(TAG, "performClosePurely : " + mNativePlayer);
        stopRefreshProgress();
        mStartPlay = false;
        if (mNativePlayer != null) {
            mNativePlayer.close();
        }
    }

    public void close(boolean stopWorkerThread) {
        // The flag is boxed as a Boolean and unboxed in WorkerHandler.
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_CLOSE, stopWorkerThread);
    }

    private void performScreenShot(String shotPath) {
        // Only a NativeVideoPlayer can take a screenshot; any other player reports
        // ERROR_SCREENSHORT_HARDWARE. A null path, no player or a negative result reports
        // ERROR_SCREENSHORT_OTHER, and a result of zero or more sends nothing.
        Log.d(TAG, "performScreenShot imagePath: " + shotPath);
        if (shotPath != null) {
            if (mNativePlayer != null) {
                if (!(mNativePlayer instanceof NativeVideoPlayer)) {
                    Log.d(TAG, "performScreenShot result: " + mNativePlayer);
                    HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_ERROR, Integer.valueOf(ERROR_SCREENSHORT_HARDWARE));
                } else {
                    int result = mNativePlayer.screenshot(shotPath);
                    Log.d(TAG, "performScreenShot result: " + result);
                    if(result < 0) {
                        HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_ERROR, Integer.valueOf(ERROR_SCREENSHORT_OTHER));
                    }
                }
            } else {
                HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_ERROR, Integer.valueOf(ERROR_SCREENSHORT_OTHER));
            }
        } else {
            HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_ERROR, Integer.valueOf(ERROR_SCREENSHORT_OTHER));
        }
    }

    private void setP2pDataSourceToPlay() {
        // Runs when MSG_P2P_INITED reaches the worker, after performStartPlay has marked the play
        // as P2P.
        setDataSourceToPlay();
    }


    private void setDataSourceToPlay() {
        // Does nothing without a path or a player. Preparation is asynchronous, so playback begins
        // later from onPrepared. A failure in setDataSource or prepareAsync reports ERROR_FINISH,
        // and the progress tick is started in either case.
        if (mCurrentPlayPath != null && mNativePlayer != null) {
            Log.d(TAG, "setDataSourceToPlay mSurfaceHolder: " + mSurfaceHolder + "  mCurrentPlayPath = " + mCurrentPlayPath);
            try {
                mNativePlayer.setDataSource(mContext, mCurrentPlayData);
                mNativePlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_ERROR, Integer.valueOf(ERROR_FINISH));
            }
            startRefreshProgress();
        }
    }


    private void performStartPlay(PlayData playData) {
        if (playData != null && playData.path != null) {
            Log.d(TAG, " performStartPlay path = " + playData.path);
            // Clears the previous play's state before mCurrentPlayData and mCurrentPlayPath are
            // replaced.
            resetVariables();
            // When FileType reports an audio file, the size is treated as known up front, so onPrepared
            // alone starts playback without waiting for onVideoSizeChanged. It is set after
            // resetVariables, which would otherwise clear it.
            mVideoSizeKnown = FileType.getFileType(playData.path) == FileType.IS_AUDIO;
            mCurrentPlayData = playData;
            mCurrentPlayPath = playData.path;
            // The local 8131 address goes down the mIsPlayQvod path. It shows the buffering
            // indicator and does not set a data source here; that happens when MSG_P2P_INITED,
            // sent right after, reaches the worker.
            if (playData.path.startsWith(Config.P2P_SERVER_URL)) {// 播放点播url
                mIsPlayQvod = true;
                notifyBufferStart(BUFFER_TYPE_CREATE_TASK);
                HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_P2P_INITED);
            } else {
                // Qdiv and plain http sources show the buffering indicator while they prepare. Any
                // other path, such as a local file, instead clears an indicator left over from the
                // previous play.
                if (DivUtil.isQdivUrl(mCurrentPlayPath)) {
                    notifyBufferStart(BUFFER_TYPE_CREATE_TASK);
                } else if (mCurrentPlayPath.startsWith("http://")){
                    notifyBufferStart(BUFFER_TYPE_OTHER);
                } else {
                    notifyBufferEnd();
                }
                mIsPlayQvod = false;
                setDataSourceToPlay();
            }
        }
    }

    private void performSeekTo(final int msec, int accurate) {
        // A seek with no player is ignored. mSeeking stays set until the next notifyBufferEnd.
        if (mNativePlayer != null) {
            mSeeking = true;
            mNativePlayer.seekTo(msec);
        }
    }

    private void performPause() {
        // With no player the pause is silently ignored.
        if (mNativePlayer != null) {
            mNativePlayer.pause();
        }
    }

    private void performResumePlay() {
        Log.d(TAG, "performResumePlay mNativePlayer: " + mNativePlayer + " mSurfaceHolder: " + mSurfaceHolder);
        // Resumes through the player's restart call, and only when a player exists.
        if (mNativePlayer != null) {
            mNativePlayer.restart();
        }
    }

    private void performReset() {
        Log.d(TAG, "performReset");
        // The tick is stopped and mStartPlay cleared so the next prepare can start playback again.
        // The stored surface is set after reset(true) so the next data source draws to the same
        // surface.
        stopRefreshProgress();
        mStartPlay = false;
        if (mNativePlayer != null) {
            mNativePlayer.reset(true);
            mNativePlayer.setDisplay(mSurfaceHolder);
        }
    }

    private void performClose(boolean stopWorkerThread) {
        Log.d(TAG, "performClose : " + mNativePlayer + " stopWorkerThread: " + stopWorkerThread);
        // A close without a player still stops the tick. When stopWorkerThread is true, release
        // runs on this same worker, so the current message finishes and the queued ones are
        // dropped.
        stopRefreshProgress();
        if (mNativePlayer != null) {
            mNativePlayer.close();
            releasePlayer();
        }
        // 如果退出worker线程，释放资源
        if (stopWorkerThread) {
            release();
        }
    }

    private void performRemoveSurfaceHolder() {
        if (mNativePlayer != null) {
            mNativePlayer.playerDetach();
        }
    }

    /** 设置播放器相关的listener */
    private void setListener() {
        // Each of the seven callbacks is routed to this wrapper.
        if (mNativePlayer != null) {
            mNativePlayer.setOnVideoSizeChangedListener(this);
            mNativePlayer.setOnPreparedListener(this);
            mNativePlayer.setOnCompletionListener(this);
            mNativePlayer.setOnSeekCompleteListener(this);
            mNativePlayer.setOnInfoListener(this);
            mNativePlayer.setOnErrorListener(this);
            mNativePlayer.setOnBufferingUpdateListener(this);
        }
    }

    /** 取消播放器相关的listener */
    private void setUnListener() {
        // Sets the same seven listeners to null, in the same order as setListener.
        if (mNativePlayer != null) {
            mNativePlayer.setOnVideoSizeChangedListener(null);
            mNativePlayer.setOnPreparedListener(null);
            mNativePlayer.setOnCompletionListener(null);
            mNativePlayer.setOnSeekCompleteListener(null);
            mNativePlayer.setOnInfoListener(null);
            mNativePlayer.setOnErrorListener(null);
            mNativePlayer.setOnBufferingUpdateListener(null);
        }
    }

    /**
     * 当前播放任务的相关变量 ，开始新播放时调用
     */
    private void resetVariables() {
        // Leaves mStartPlay, mStartPosition and mOnBuffering unchanged. Stop and reset clear
        // mStartPlay, and the buffering flag is paired by notifyBufferStart and notifyBufferEnd.
        mCurrentProgress = 0;
        mIsDownloadComplete = false;
        mIsPlayQvod = false;
        mHasPrepared = false;
        mVideoSizeKnown = false;
    }

    private void notifyBufferStart(int bufType) {
        // compareAndSet(false, true) succeeds only on the first stall of a buffering period. Later
        // calls send nothing until notifyBufferEnd resets the flag.
        Log.d(TAG, "notifyBufferStart mOnBuffering: " + mOnBuffering.get());
        if(mOnBuffering.compareAndSet(false, true)) {
            HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_BUFFER_START);
        }
    }

    private void notifyBufferEnd() {
        Log.d(TAG, "notifyBufferEnd mOnBuffering: " + mOnBuffering.get());
        // mSeeking is cleared on every call, but BUFFER_END is sent only when the flag goes from
        // true to false.
        mSeeking = false;
        if (mOnBuffering.compareAndSet(true, false)) {
            HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_BUFFER_END);
        }
    }

    private void refreshPlayProgress() {
        // Works only after playback has started and while the player reports playing. Each tick
        // sends the position to the mediator.
        if (mNativePlayer != null && mStartPlay && mNativePlayer.isPlaying()) {
            int progress = mNativePlayer.getCurrentPosition();
            HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_PROGRESS, Integer.valueOf(progress));
            // Stall detection runs only for an unfinished P2P play on a NativePlayer. Example:
            // positions 12000 then 12000 start buffering, and a following 13000 ends it.
            if (mIsPlayQvod && !mIsDownloadComplete && mNativePlayer instanceof NativePlayer) {
                // 进度一直不刷新说明正在看缓存
                if (mCurrentProgress != progress) {
                    mCurrentProgress = progress;
                    notifyBufferEnd();
                } else {
                    notifyBufferStart(BUFFER_TYPE_OTHER);
                }
            }
        }
    }

    private void refreshProgress() {
        // One tick reports progress and then sends the next MSG_REFRESH_PROGRESS with
        // UPDATE_PROGRESS_INTERVAL. The loop goes on until stopRefreshProgress removes the pending
        // tick.
        refreshPlayProgress();
        mRefreshCount = mRefreshCount++ % 2;
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_REFRESH_PROGRESS, UPDATE_PROGRESS_INTERVAL);
    }

    private void startRefreshProgress() {
        Log.d(TAG, "startRefreshProgress ");
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_REFRESH_PROGRESS, UPDATE_PROGRESS_INTERVAL);
    }

    private void stopRefreshProgress() {
        Log.d(TAG, "stopRefreshProgress ");
        // Called only from code running on the worker, so no tick is mid-run, and removing the
        // pending one ends the loop.
        mWorkerHandler.removeMessages(MSG_REFRESH_PROGRESS);
    }

    /**
     * 是否是点播播放缓冲
     */
    private boolean needShowBufferInfo() {

        return (mIsPlayQvod && !mIsDownloadComplete) || DivUtil.isQdivUrl(mCurrentPlayPath)
                || (mCurrentPlayPath != null && mCurrentPlayPath.startsWith("http://"));
    }


    // ////////////////////////////////////////////////////////////////////
    // p2p播放需要的listener
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onBufferingUpdate(IPlayer mp, int percent) {
        // Forwards the percent only while the buffering indicator is up, so the mediator never
        // gets a percent without an open BUFFER_START.
        if (needShowBufferInfo() && mOnBuffering.get()) {
            mBufferData.percent = percent;
            HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_BUFFERING, mBufferData);
        }
    }

    public void replayCacheRemoved() {
        Log.d(TAG, "replayCacheRemoved");
        // Enqueued so the reset and restart run in order with the other worker commands.
        HandlerUtil.sendMsgToHandler(mWorkerHandler, MSG_REPLAY_CACHE_REMOVED);
    }

    private void performReplayCacheRemoved() {
        // Replays the same PlayData, with the same path and headers, after a reset.
        // performStartPlay then clears the per-play state again.
        performReset();
        performStartPlay(mCurrentPlayData);
    }

    /**
     * Code -5 wins over every other case, then -12 on a NativeVideoPlayer. Only when hardware
     * decoding is on are the player and progress loop torn down, on the worker; codes 1 and -1010
     * then report ERROR_HARD_DECODE, and any other code reports ERROR_FINISH. The software-decode
     * path keeps the player instance.
     */
    @Override
    public boolean onError(final IPlayer mp, int what, int extra) {
        Log.e(TAG, "onError what:" + what + " extra:" + extra);
        // Every branch below assigns errorType, so this starting value is never the one reported.
        int errorType = ERROR_HARD_DECODE;
        if (what == NativeVideoPlayer.E_STREAM) { // 点播资源被删除
            errorType = ERROR_P2P_CACHE_REMOVED;
        } else if (what == NativeVideoPlayer.E_NODATA && mNativePlayer instanceof NativeVideoPlayer){ // 点播无数据
            Log.d(TAG, "onError p2p 无数据");
            errorType = ERROR_NO_DATA;
        }
        // 硬解出错时释放播放器
        else if (mIsHardDecode) {

            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN) || (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED)) {
                errorType = ERROR_HARD_DECODE;
            } else {
                errorType = ERROR_FINISH;
            }
            // released on the worker, which runs every other command to the player, unless another
            // player has taken this one's place by then
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNativePlayer == mp) {
                        stopRefreshProgress();
                        releasePlayer();
                    }
                }
            });
            Log.d(TAG, "onError what:" + what + " extra:" + extra + " 硬解码播放出错");
        }
        else {
            errorType = ERROR_FINISH;
        }
        HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_ERROR, Integer.valueOf(errorType));
        return false;
    }

    /**
     * Triggered by the player's ON_CLOSED info code and turned into onPlayerClosed on the main
     * thread.
     */
    private void notifyPlayerClosed() {
        HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_CLOSED);
    }

    /**
     * BUFFERING_END always goes to notifyBufferEnd, which sends a notice only if buffering was
     * shown. BUFFERING_START is shown only for the sources that needShowBufferInfo accepts.
     */
    @Override
    public boolean onInfo(IPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo what = " + what + " extra = " + extra);
        // 701 and 702 are the standard Android MediaPlayer buffering start and end info codes.
        // ON_CLOSED is routed to the mediator as player closed.
        switch (what) {
            case IPlayer.MEDIA_INFO_BUFFERING_END:
                notifyBufferEnd();
                break;
            case NativeVideoPlayer.ON_CLOSED:
                notifyPlayerClosed();
                break;
            case IPlayer.MEDIA_INFO_BUFFERING_START:
                // 点播播放或者是http协议任务缓冲才显示缓冲百分比
                Log.d(TAG, "MEDIA_INFO_BUFFERING_START mIsPlayQvod " + mIsPlayQvod + " mIsDownloadComplete:" + mIsDownloadComplete);
                if (needShowBufferInfo()) {
                    notifyBufferStart(BUFFER_TYPE_OTHER);
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Only logs. mSeeking is left for notifyBufferEnd to clear.
     */
    @Override
    public void onSeekComplete(IPlayer mp) {
        Log.d(TAG, "onSeekComplete ");
    }

    /**
     * Reports the position the player holds when it completes, or 0 when no player remains.
     */
    @Override
    public void onCompletion(IPlayer mp) {
        Log.d(TAG, "onCompletion ");
        int progress = getCurrentProgress();
        HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_FINISHED, Integer.valueOf(progress));
    }

    /**
     * Reads the position from the player on the calling thread. With no player it returns 0.
     */
    private int getCurrentProgress() {
        int progress = 0;
        if (mNativePlayer != null) {
            progress = mNativePlayer.getCurrentPosition();
        }
        return progress;
    }

    /**
     * Example: for a video, if onPrepared comes first, mVideoSizeKnown is still false and
     * onVideoSizeChanged starts playback later. For an audio file the size is marked as known at
     * start, so this call starts playback.
     */
    @Override
    public void onPrepared(final IPlayer mp) {
        mHasPrepared = true;
        if (mVideoSizeKnown) {
            preparedToPlay();
        }
    }

    /**
     * A zero or negative size is ignored. For example, 1280x720 sets the display and queues
     * setFixedSize(1280, 720) on the main thread, then starts playback if the player is already
     * prepared.
     */
    @Override
    public void onVideoSizeChanged(IPlayer mp, int width, int height) {
        if ((width > 0) && (height > 0) && (mNativePlayer != null)) {
            Log.d(TAG, "onVideoSizeChanged width = " + width + " height = " + height
                    + " getW = " + mNativePlayer.getVideoWidth() + " getH = "
                    + mNativePlayer.getVideoHeight() + " mSurfaceHolder = " + mSurfaceHolder
                    + "  mHasPrepared = " + mHasPrepared);

            if(mNativePlayer instanceof NativeVideoPlayer) {
                isWaiting = true;
            }
            mVideoSizeKnown = true;
            if (mSurfaceHolder != null) {
                mNativePlayer.setDisplay(mSurfaceHolder);
                setSurfaceHolderFixSize(width, height, mSurfaceHolder);
            }

            if (mHasPrepared) {
                preparedToPlay();
            }
        }
    }

    /**
     * Runs on whichever thread delivered the second of the two callbacks. mStartPlay is set before
     * start so a repeated trigger does nothing.
     */
    private void preparedToPlay() {
        Log.d(TAG, "preparedToPlay mStartPlay\uff1a" + mStartPlay + " mCanStartPlay: " + mCanStartPlay);
        if (!mStartPlay && (mNativePlayer != null)) {
            PrepareData prepareData = new PrepareData();
            prepareData.duration = mNativePlayer.getDuration();
            prepareData.width = mNativePlayer.getVideoWidth();
            prepareData.height = mNativePlayer.getVideoHeight();
            mStartPlay = true;
            if (mSurfaceHolder != null) {
                mNativePlayer.setDisplay(mSurfaceHolder);
                setSurfaceHolderFixSize(prepareData.width, prepareData.height, mSurfaceHolder);
            }

            // Seeks before start so playback begins at the saved position, not at zero.
            if (mStartPosition > 0) {
                mNativePlayer.seekTo(mStartPosition);
            }
            // Duration and size were read into PrepareData before start, so the mediator gets them
            // even though start runs right after.
            HandlerUtil.sendMsgToHandler(mMainHandler, MSG_NOTIFY_PREPARED, prepareData);
            mNativePlayer.start();
            mNativePlayer.startDrawFrame();
            // 如果当前还不能开始播放，需要暂停，如 隐藏到后台
            if (!mCanStartPlay) {
                // pause enqueues MSG_PAUSE, so the player is paused on the worker after start has
                // already run here.
                pause();
            }
            if (needShowBufferInfo()) {
                Log.d(TAG, "preparedToPlay needShowBufferInfo");
                notifyBufferEnd();
            }
            if (mIsPlayQvod) {
                setP2pVideoRate();
            }
        }
    }

    /**
     * Reads the player's video rate and writes it to the log.
     */
    private void setP2pVideoRate() {
        int rate = mNativePlayer.getPlayerVideoRate();
        Log.d(TAG, "setP2pVideoRate rate: " + rate);
    }

    /**
     * Posted to the main looper, so setFixedSize runs on the main thread, not on the player
     * callback thread that asked for it.
     */
    private void setSurfaceHolderFixSize(final int width, final int height,
                                         final SurfaceHolder holder) {
        Log.d(TAG, "setSurfaceHolderFixSize");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                holder.setFixedSize(width, height);
            }
        });
    }

    /**
     * Carried by MSG_NOTIFY_BUFFERING and unpacked into onBuffering's three arguments.
     */
    class BufferData {
        int percent;
        volatile int speed;
        volatile int accSpeed;
    }

    /**
     * A fresh instance for each prepare, so a queued MSG_NOTIFY_PREPARED keeps its own values.
     */
    class PrepareData {
        int duration;
        int width;
        int height;
    }

    @Override
    public int getDownloadSpeed() {
        return 0;
    }

    @Override
    public int setFileIndexPosition(long pos) {
        return -1;
    }

    /**
     * Runs on the main looper. Every case casts msg.obj back to the type its sender packed.
     */
    class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once release has cleared the mediator, every message is dropped here.
            if (mPlayerMediator != null) {
                switch (msg.what) {
                    case MSG_NOTIFY_PROGRESS:
                        int progress = (Integer) msg.obj;
                        mPlayerMediator.onPlayProgress(progress);
                        break;
                    case MSG_NOTIFY_BUFFER_START:
                        mPlayerMediator.onBufferStart();
                        break;
                    case MSG_NOTIFY_BUFFER_END:
                        mPlayerMediator.onBufferEnd();
                        break;
                    case MSG_NOTIFY_BUFFERING:
                        BufferData bufferData = (BufferData) msg.obj;
                        mPlayerMediator.onBuffering(bufferData.percent, bufferData.speed, bufferData.accSpeed);
                        break;
                    case MSG_NOTIFY_ERROR:
                        Log.d(TAG, "MSG_NOTIFY_ERROR obj:" + msg.obj);
                        int error = (Integer) msg.obj;
                        mPlayerMediator.onPlayError(error);
                        break;
                    case MSG_NOTIFY_FINISHED:
                        int playProgress = (Integer) msg.obj;
                        mPlayerMediator.onPlayFinshed(playProgress);
                        break;
                    case MSG_NOTIFY_PREPARED:
                        PrepareData prepareData = (PrepareData) msg.obj;
                        mPlayerMediator.onPlayPrepared(prepareData.width, prepareData.height, prepareData.duration);
                        break;
                    case MSG_NOTIFY_CLOSED:
                        mPlayerMediator.onPlayerClosed();
                        break;
                    // The int array holds ver, action and duration, in the order onBarrageAction
                    // packed them.
                    case MSG_BARRAGE_ACTION:
                        int[] actions = (int[]) msg.obj;
                        mPlayerMediator.onBarrageAction(actions[0], actions[1], actions[2]);
                        break;
                }
            }
        }
    }

    /**
     * Runs every player command on the single worker thread, so the commands never overlap.
     */
    class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESUME_PLAY:
                    performResumePlay();
                    break;
                case MSG_PAUSE:
                    performPause();
                    break;
                case MSG_REFRESH_PROGRESS:
                    refreshProgress();
                    break;
                case MSG_START_PLAY:
                    PlayData playData = (PlayData) msg.obj;
                    performStartPlay(playData);
                    break;
                case MSG_SEEK:
                    Integer[] args = (Integer[]) msg.obj;
                    performSeekTo(args[0], args[1]);
                    break;
                case MSG_RESET:
                    performReset();
                    break;
                case MSG_CLOSE:
                    boolean terminate = (Boolean) msg.obj;
                    performClose(terminate);
                    break;
                case MSG_CLOSE_PURELY:
                    performClosePurely();
                    break;
                case MSG_REMOVE_SURFACEHOLDER:
                    performRemoveSurfaceHolder();
                    break;
                case MSG_SCREENSHOT:
                    String path = (String) msg.obj;
                    performScreenShot(path);
                    break;
                case MSG_P2P_INITED:
                    setP2pDataSourceToPlay();
                    break;
                case MSG_REPLAY_CACHE_REMOVED:
                    performReplayCacheRemoved();
                    break;
            }
        }
    }

    @Override
    public void onBarrageAction(int ver, int action, int duration) {
        // Packs the three values into an int array and sends it to the main thread. MainHandler
        // then passes them to the mediator in the same order.
        Log.d(TAG, "onBarrageAction ver: " + ver + " action: " + action + " duration: " + duration);
        int[] actions = new int[] { ver, action, duration };
        HandlerUtil.sendMsgToHandler(mMainHandler, MSG_BARRAGE_ACTION, actions);
    }
}
